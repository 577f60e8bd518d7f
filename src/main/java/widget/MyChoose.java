/*
 * Builds a titled drop-down field by inflating my_choose, keeping its Spinner, error line and
 * title. The title comes from the myChooseTitle attribute when present.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsafen.db.R;

//spinner样式
public class MyChoose extends RelativeLayout {
	private Spinner input_edit = null;
	private TextView input_error_tip = null;
	private TextView input_title = null;

	public MyChoose(Context context) {
		super(context);
	}

	public MyChoose(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_choose, this);
		input_edit = (Spinner) findViewById(R.id.input_edit);
		input_error_tip = (TextView) findViewById(R.id.input_error_tip);
		input_title = (TextView) findViewById(R.id.input_title);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyChoose);
		// 标题
		CharSequence title = typedArray.getText(R.styleable.MyChoose_myChooseTitle);
		if (title != null) {
			setTitle(title.toString());
		}

	}

	/**
	 * Returns the inner Spinner itself; items and selection are handled on it directly.
	 */
	public Spinner getSpinner() {
		return input_edit;
	}

	/**
	 * The error line is plain text; getErrorTip reads back whatever was last set there.
	 */
	public void setErrorTip(String tip) {
		input_error_tip.setText(tip);
	}

	public String getErrorTip() {
		return input_error_tip.getText().toString();
	}

	public void setTitle(String title) {
		input_title.setText(title);
	}

}
