package widget.slidingButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

/**
 * Slide-to-unlock bar: the thumb at the left follows the finger; released at the right end it
 * calls the unlock listener, released anywhere else it does not. Either way it goes back to the
 * start.
 */
public class UnlockBar extends RelativeLayout {

	private final View thumb;
	private final TextView rightText;
	private OnUnlockListener mOnUnlockListener;
	private boolean dragging = false;
	private float downX;

	public UnlockBar(Context context) {
		this(context, null);
	}

	public UnlockBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.db_color_f));

		rightText = new TextView(context);
		rightText.setGravity(Gravity.CENTER);
		rightText.setTextColor(getResources().getColor(R.color.db_color_c));
		rightText.setText(R.string.unlock_bar_text);
		addView(rightText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		thumb = new View(context);
		thumb.setBackgroundColor(getResources().getColor(R.color.db_color_a));
		int thumbWidth = (int) (48 * getResources().getDisplayMetrics().density);
		addView(thumb, new LayoutParams(thumbWidth, LayoutParams.MATCH_PARENT));
	}

	public void setOnUnlockListener(OnUnlockListener listener) {
		mOnUnlockListener = listener;
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int end = getWidth() - thumb.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch on the thumb starts a slide.
			dragging = event.getX() >= thumb.getLeft() && event.getX() <= thumb.getRight();
			downX = event.getX();
			return dragging;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				thumb.setTranslationX(Math.max(0, Math.min(end, event.getX() - downX)));
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			dragging = false;
			boolean atEnd = event.getAction() == MotionEvent.ACTION_UP
					&& event.getX() - downX >= end;
			thumb.setTranslationX(0);
			if (atEnd && mOnUnlockListener != null) {
				mOnUnlockListener.onUnlock();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnUnlockListener {
		void onUnlock();
	}
}
