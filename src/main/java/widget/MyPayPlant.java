/*
 * Compound row that inflates my_pay_plant into itself and shows four children: an image, a title,
 * a content line and a second image that takes clicks. The two-argument constructor is the one
 * used when the view comes from XML. It finds the four children and copies any given attributes
 * onto them, and the setters and getters later read or change the same children. Only that
 * constructor inflates the layout, so the one-argument constructor leaves every child null.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

public class MyPayPlant extends RelativeLayout {
	private ImageView img1 = null;
	private TextView tv1 = null;
	private TextView ts1 = null;
	private ImageView is1 = null;

	public MyPayPlant(Context context) {
		super(context);
	}

	public MyPayPlant(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.my_pay_plant, this);
		img1 = (ImageView) findViewById(R.id.img1);
		tv1 = (TextView) findViewById(R.id.tv1);
		ts1 = (TextView) findViewById(R.id.ts1);
		is1 = (ImageView) findViewById(R.id.is1);
		// Each attribute is applied only when present, so an absent one keeps what the layout file
		// defines.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyPayPlant);
		Drawable myImg = typedArray.getDrawable(R.styleable.MyPayPlant_myPayPlantImg);
		if (myImg != null) {
			img1.setImageDrawable(myImg);
		}

		CharSequence title = typedArray.getText(R.styleable.MyPayPlant_myPayPlantTitle);
		if (title != null) {
			// Title and content go through the public setters, so XML and code set text the same
			// way.
			setTitle(title.toString());
		}
		
		CharSequence content = typedArray.getText(R.styleable.MyPayPlant_myPayPlantContent);
		if (content != null) {
			setContent(content.toString());
		}
		
		Drawable myChooseBg = typedArray.getDrawable(R.styleable.MyPayPlant_myPayPlantChooseBg);
		if (myChooseBg != null) {
			is1.setImageDrawable(myChooseBg);
		}
	}

	public void setTitle(String text) {
		tv1.setText(text);
	}
	
	public String getTitle() {
		return tv1.getText().toString();
	}
	
	public void setContent(String text) {
		ts1.setText(text);
	}
	
	public String getContent() {
		return ts1.getText().toString();
	}

	public void setChooseBg(int resId) {
		is1.setImageResource(resId);
	}
	
	/**
	 * The click listener goes on is1 alone; the null check covers a view built with the
	 * one-argument constructor.
	 */
	public void setOnChooseBg(View.OnClickListener listener) {
		if (is1 != null) {
			is1.setOnClickListener(listener);
		}
	}

}
