package widget.Countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down to its end, showing the time left as minutes:seconds:hundredths, and tells its end
 * listener when it reaches zero. The object given with the listener rides along for the listener.
 */
public class CountdownView extends TextView {

	private CountDownTimer mTimer;
	private OnCountdownEndListener mOnCountdownEndListener;
	private Object mObj;

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 开始倒计时，millisecond 为剩余毫秒数
	public void start(long millisecond) {
		// A running timer is cancelled first, so two timers never write the text at once.
		stop();
		// Ticks every 10 ms to match the hundredths shown.
		mTimer = new CountDownTimer(millisecond, 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				show(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				show(0);
				if (mOnCountdownEndListener != null) {
					mOnCountdownEndListener.onEnd(CountdownView.this);
				}
			}
		};
		mTimer.start();
	}

	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setOnCountdownEndListener(OnCountdownEndListener listener, Object obj) {
		mOnCountdownEndListener = listener;
		mObj = obj;
	}

	public Object getObj() {
		return mObj;
	}

	private void show(long ms) {
		// For example, 125430 ms shows "02:05:43". Minutes are not capped, so 100 minutes or more
		// gives a wider field.
		setText(String.format("%02d:%02d:%02d", ms / 60000, ms % 60000 / 1000, ms % 1000 / 10));
	}

	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}
}
