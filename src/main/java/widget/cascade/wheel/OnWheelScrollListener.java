package widget.cascade.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts its inertial
 * scrolling or when is being dragged by touch events.<br/>
 * The onScrollingFinished() method is called when the wheel has just ended its
 * motion.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose scrolling is started
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose scrolling is ended
	 */
	void onScrollingFinished(WheelView wheel);
}
