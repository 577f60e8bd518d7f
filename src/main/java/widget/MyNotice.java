/*
 * Shows a notice bar with a sound image, a close image and a clickable text line. setTitle stores
 * a three-part message and an object, then slides the current text up. When the slide ends,
 * onAnimationEnd builds the new styled text from the stored parts. Taps on the text pass the
 * stored object to OnClickTextEvent; the caller supplies the listeners for the two images.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

public class MyNotice extends RelativeLayout implements Animation.AnimationListener,
		View.OnClickListener {
	private Context mContext;
	private ImageView img = null;
	private ImageView delete = null;
	private TextView txt = null;

	private OnClickTextEvent mOnClickTextEvent;
	private Object mObj = null;
	private String head;
	private String middle;
	private String end;

	public MyNotice(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_notice, this);
		img = (ImageView) findViewById(R.id.img);
		delete = (ImageView) findViewById(R.id.delete);

		txt = (TextView) findViewById(R.id.txt);
		txt.setOnClickListener(this);
	}

	public MyNotice(Context context) {
		super(context);
		mContext = context;
	}

	// 点击
	public void setOnClickNoticeListener(OnClickTextEvent listener) {
		mOnClickTextEvent = listener;
	}

	// 设置标题
	public void setTitle(String head, String middle, String end, Object obj) {
		// The parts are kept in fields because the text is built only when the animation ends. A
		// second call before then overwrites them, so only the latest message is shown.
		this.head = head;
		this.middle = middle;
		this.end = end;
		mObj = obj;
		// Moves the text 130 pixels up over 1000 ms. Fill-after is not set, so the view is drawn
		// back in place when the slide ends, as the new text is applied.
		TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				-130.0f);
		trans.setAnimationListener(this);
		trans.setDuration(1000);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(trans);
		txt.startAnimation(set);
	}

	// 点击 声音按钮
	public void setOnSoundEvent(OnClickListener click) {
		img.setOnClickListener(click);
	}

	// 点击 删除 按钮
	public void setOnExitEvent(OnClickListener exit) {
		delete.setOnClickListener(exit);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Head and end use db_color_c and the middle uses db_color_k, all at the txt_sp_12 pixel
		// size, appended in reading order.
		MyTextParser textParser = new MyTextParser();
		int txt_sp_12 = getResources().getDimensionPixelSize(
				R.dimen.txt_sp_12);
		textParser.append(this.head, txt_sp_12, getResources().getColor(
				R.color.db_color_c));
		textParser.append(this.middle, txt_sp_12, getResources().getColor(
				R.color.db_color_k));
		textParser.append(this.end, txt_sp_12, getResources().getColor(
				R.color.db_color_c));
		textParser.parse(txt);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		// Only the text view is registered with this listener. The object passed is the one from
		// the latest setTitle, or null before any call.
		switch (v.getId()) {
		case R.id.txt:// 文本点击事件
			if (mOnClickTextEvent != null) {
				mOnClickTextEvent.OnClick(mObj);
			}
			break;
		}
	}

	public static interface OnClickTextEvent {
		public void OnClick(Object obj);
	}
}
