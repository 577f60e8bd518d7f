package widget.pullorefreshSwipeMenu;

import java.util.ArrayList;
import java.util.List;

/** The items shown behind one row when it is swiped; filled by a SwipeMenuCreator. */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
