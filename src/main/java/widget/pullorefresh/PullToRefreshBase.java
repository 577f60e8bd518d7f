/*
 * The header is a TextView added first with height 0 and opened by changing its layout height.
 * onInterceptTouchEvent follows each gesture from its down event and takes it over once the finger
 * moves down past the touch slop while the subclass reports the top is shown and no refresh runs;
 * onTouchEvent then sets the header height and label.
 */
package widget.pullorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsafen.db.R;

/**
 * A vertical layout holding a hidden header above a refreshable view. Pulling down while the
 * refreshable view is at its top opens the header; releasing it past its full height calls the
 * OnRefreshListener, and the header stays open until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(R.string.pull_hint_normal);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// This runs inside the base constructor, before subclass field initializers, so an
		// override must not depend on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so a pull opens the header. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward travel counts: with a 16 px slop the take-over starts once the finger
			// is more than 16 px below mDownY.
			if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
				mPulling = true;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, which then receives a
		// cancel event.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header grows at half the finger's travel; with a 60 dp header at density 2 (120
			// px), a 240 px pull fills it.
			setHeaderHeight((int) Math.max(0, (ev.getY() - mDownY) / 2));
			mHeader.setText(mHeader.getLayoutParams().height >= mHeaderHeight
					? R.string.pull_hint_ready : R.string.pull_hint_normal);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// Released at or past full height, the header snaps to exactly mHeaderHeight and stays
			// open until onRefreshComplete, and new pulls are ignored while mRefreshing is set.
			if (mHeader.getLayoutParams().height >= mHeaderHeight) {
				mRefreshing = true;
				mHeader.setText(R.string.pull_hint_loading);
				setHeaderHeight(mHeaderHeight);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		// The cast holds because the header was added to this layout with LinearLayout params;
		// setting them again triggers a new layout.
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}
}
