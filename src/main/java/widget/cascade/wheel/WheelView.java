package widget.cascade.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import widget.cascade.wheel.adapters.WheelViewAdapter;

/**
 * Vertical wheel: shows the adapter's items with the current one in the middle band.
 * Dragging and flinging move the items; whenever another item comes into the middle it
 * becomes the current item and the changing listeners are told. When the motion ends the
 * wheel settles on the nearest item.
 */
public class WheelView extends View {

	/** Default count of visible items */
	private static final int DEF_VISIBLE_ITEMS = 5;

	/** Duration of the settling animation, in ms */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of one item. 0 means not yet known; getItemHeight measures it again.
	 */
	private int itemHeight = 0;

	/** How far, in pixels, the items are moved down from their rest place */
	private int scrollingOffset;
	/**
	 * True while settling runs. It keeps doScroll from cutting the scroller short at an end.
	 */
	private boolean justifying;
	private int lastScrollY;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private Paint centerPaint;

	/** Item views reused between draws, one per drawn slot */
	private View[] itemViews;
	/** Parent handed to the adapter for the item views; the wheel draws them itself */
	private LinearLayout itemsLayout;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0xFFDDDDDD);
		// Lines are at least one pixel wide, or one dp on denser screens.
		centerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/**
	 * Sets the adapter; the current item index is kept, callers set it anew if needed.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		stopScrolling();
		// Views and height came from the old adapter, so both are rebuilt from the new one.
		itemViews = null;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item (kept within the adapter's items) and tells the changing
	 * listeners if it differs from the one before.
	 */
	public void setCurrentItem(int index) {
		stopScrolling();
		changeCurrentItem(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Held in range: with 10 items, -3 gives 0 and 12 gives 9. With no items nothing changes.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		justifying = false;
		scrollingOffset = 0;
	}

	private View getItemView(int slot, int index) {
		// One slot per visible item, plus one above and one below for items partly scrolled into
		// view.
		if (itemViews == null || itemViews.length != visibleItems + 2) {
			itemViews = new View[visibleItems + 2];
		}
		View view;
		if (index >= 0 && index < getItemsCount()) {
			view = viewAdapter.getItem(index, itemViews[slot], itemsLayout);
		} else {
			view = viewAdapter.getEmptyItem(itemViews[slot], itemsLayout);
		}
		// A null from the adapter leaves the slot's old view for reuse.
		if (view != null) {
			itemViews[slot] = view;
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (getItemsCount() > 0) {
			// Every item is taken to be as tall as this one.
			View view = getItemView(0, currentItem < getItemsCount() ? currentItem : 0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		if (itemHeight == 0) {
			// Falls back to an even share of the view, so divisions by the height never see zero.
			return Math.max(1, getHeight() / visibleItems);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int count = getItemsCount();
		for (int i = 0; i < count && i < visibleItems; i++) {
			View view = getItemView(0, i);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(width, view.getMeasuredWidth());
		}
		// Cleared so the height is measured again from the current views.
		itemHeight = 0;
		int height = count > 0 ? getItemHeight() * visibleItems : 0;
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		if (getItemsCount() > 0) {
			int half = visibleItems / 2 + 1;
			// Walks currentItem-half to currentItem+half. With 5 visible, half is 3, giving 7
			// slots; the outer ones fill gaps while scrolling. Indexes outside the adapter get the
			// empty item.
			for (int i = currentItem - half, slot = 0; i <= currentItem + half && slot < visibleItems + 2; i++, slot++) {
				View view = getItemView(slot, i);
				if (view == null) {
					continue;
				}
				view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, getWidth(), h);
				canvas.save();
				// Each item sits whole item heights from the middle band, shifted by
				// scrollingOffset.
				canvas.translate(0, centerTop + (i - currentItem) * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, centerPaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// A new touch stops any fling or settling and keeps the parent from taking the drag as its
		// own scroll.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			justifying = false;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean flung = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// After a fling, scrollStep settles the wheel when the fling ends. Otherwise lifting or
		// cancelling settles it now.
		if ((action == MotionEvent.ACTION_UP && !flung) || action == MotionEvent.ACTION_CANCEL) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (positive: down, towards the first item), making the
	 * item that comes into the middle band the current one. The wheel stops at its ends.
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int last = getItemsCount() - 1;
		scrollingOffset += delta;
		// Whole items passed become the new current item, and the rest stays as offset. For
		// example, with h 50, currentItem 4, offset 0 and delta 120: count 2, pos 2, offset 20.
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		// At the ends count is recomputed, so the offset keeps only what lies past the end item.
		if (pos <= 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= last) {
			count = currentItem - last;
			pos = last;
		}
		int offset = scrollingOffset - count * h;
		// Past the first item going down, or the last going up, the offset is dropped and a fling
		// stopped, so the wheel halts at its end.
		if ((pos == 0 && offset > 0) || (pos == last && offset < 0)) {
			offset = 0;
			if (!justifying) {
				scroller.forceFinished(true);
			}
		}
		changeCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * Settles the wheel on the item nearest to the middle band.
	 */
	private void justify() {
		int h = getItemHeight();
		int delta;
		// Settles to the neighbour once more than half an item has moved past. With h 50, offset
		// 30 gives delta 20 and one item moves; offset 20 gives -20, back to the current item.
		if (scrollingOffset > h / 2) {
			delta = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2) {
			delta = -h - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		if (delta == 0) {
			return;
		}
		justifying = true;
		// Starting at 0 lets scrollStep turn the scroller's positions into step deltas.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		post(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// The scroller gives positions, while doScroll takes the change since the last step.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				justifying = false;
				if (scrollingOffset != 0) {
					doScroll(-scrollingOffset);
				}
			} else {
				justify();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the old position minus the new one, so it is negated: dragging down
			// moves the items down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			justifying = false;
			// The bounds lie far beyond any item count; doScroll stops the fling at the wheel's
			// ends.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			post(scrollStep);
			return true;
		}
	};
}
