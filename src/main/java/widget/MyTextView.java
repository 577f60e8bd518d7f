/*
 * Title and value pair inflated from my_textview; both texts come from XML attributes when
 * present, or later from setTitle and setVal.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsafen.db.R;

public class MyTextView extends LinearLayout {
	private TextView txt_title = null;
	private TextView txt_val = null;

	/**
	 * This constructor does not inflate the layout, so both children stay null and the setters
	 * need the two-argument constructor.
	 */
	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.my_textview, this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_val = (TextView) findViewById(R.id.txt_val);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyTextView);

		// An attribute that is absent leaves the layout's own text in place.
		CharSequence title = typedArray.getText(R.styleable.MyTextView_myTextViewTitle);
		if (title != null) {
			setTitle(title.toString());
		}
		CharSequence value = typedArray.getText(R.styleable.MyTextView_myTextViewVal);
		if (value != null) {
			setVal(value.toString());
		}
	}

	public void setTitle(String title) {
		
		txt_title.setText(title);
	}
	public void setVal(String val)
	{
		txt_val.setText(val);
	}
}
