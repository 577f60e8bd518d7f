package widget.pullorefresh;

/** Click listener type for rows of a pull-to-refresh list; its callers only hold a reference. */
public interface PullToRefreshClickItemListener {
}
