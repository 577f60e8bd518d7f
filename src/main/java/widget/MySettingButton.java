/*
 * Settings row inflated from my_setting, with a title on the left, a text on the right and an
 * arrow image. XML attributes set the title text, color and size, the right text and the arrow.
 * Later calls can change the two texts or the arrow, or hand either text to a MyTextParser for
 * styled content. Two static helpers convert between dp and pixels using the screen density.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

public class MySettingButton extends RelativeLayout {

	private TextView title = null;
	private TextView right_txt = null;
	private ImageView arr = null;
	private Context mContext;

	/**
	 * Only the two-argument constructor inflates the layout; after this one every child is null
	 * and the setters cannot be used.
	 */
	public MySettingButton(Context context) {
		super(context);
		mContext = context;
	}

	public MySettingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.my_setting, this);

		title = (TextView) findViewById(R.id.MyTitle);
		right_txt = (TextView) findViewById(R.id.MyRightTxt);
		arr = (ImageView) findViewById(R.id.arr);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MySettingButton);

		CharSequence titleText = typedArray.getText(R.styleable.MySettingButton_mySettingTitle);
		if (titleText != null) {
			title.setText(titleText);
		}
		
		int textcolor = typedArray.getColor(R.styleable.MySettingButton_mySettingTextColor, context.getResources()
				.getColor(R.color.db_color_c));

		// The color is applied only when it differs from db_color_c, the fallback used when the
		// attribute is missing, so an attribute set to that exact color also leaves the layout's
		// color.
		if (textcolor != context.getResources().getColor(R.color.db_color_c)) {
			title.setTextColor(textcolor);
		}
		
		final float textsize = typedArray.getDimensionPixelSize(R.styleable.MySettingButton_mySettingTextSize, context
				.getResources().getDimensionPixelSize(R.dimen.txt_sp_14));

		// When the size attribute differs from txt_sp_14, the title takes txt_sp_16, turned into
		// dp by px2dp and passed to setTextSize; the attribute's own value is used only for this
		// comparison.
		if (textsize != context.getResources().getDimensionPixelOffset(R.dimen.txt_sp_14)) {
			title.setTextSize(px2dp(context, context.getResources().getDimensionPixelSize(R.dimen.txt_sp_16)));
		}
		
		CharSequence rightText = typedArray.getText(R.styleable.MySettingButton_mySettingRightText);
		if (rightText != null) {
			right_txt.setText(rightText);
		}

		Drawable arrimg = typedArray.getDrawable(R.styleable.MySettingButton_mySettingArrow);
		// With no arrow attribute, arrimg is null, which clears the layout's arrow image.
		if (arr != null) {
			arr.setImageDrawable(arrimg);
		}

	}

	  /**
	   * Example: 16 dp at density 2.0 gives 32 px; the cast drops any fraction.
	   */
	  public static int dp2px(float dpVal, Context context)  
	  {  
	      return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   
	                                   dpVal, context.getResources().getDisplayMetrics());  
	  }
	  
	  /**
	   * Rounds to the nearest whole dp, half away from zero: 50 px at density 3.0 gives 16.67 +
	   * 0.5 = 17.17, then 17; -50 gives -17.17, then -17, because the cast truncates toward zero.
	   */
	  public static int px2dp(Context context, int px){

		  float scale = context.getResources().getDisplayMetrics().density;
		  return (int)(px/scale + (px>=0?0.5f:-0.5f));
		  }
	public void setText(String txt, String right) {
		title.setText(txt);
		right_txt.setText(right);
	}

	public void setRightText(String right) {
		right_txt.setText(right);
	}

	/**
	 * The parser overwrites the title's text with its own joined, styled pieces.
	 */
	public void setLeftTextParser(MyTextParser textParser) {
		textParser.parse(title);
	}

	public void setRightTextParser(MyTextParser textParser) {
		textParser.parse(right_txt);
	}

	public void setRighIcon(int res) {
		arr.setImageResource(res);
	}
}
