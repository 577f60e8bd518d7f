package widget.cascade.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays an item for the specified index in the data set.
	 * You can either create a View manually or inflate it from an XML layout file. When inflating, 
	 * enforce the inflated layout to attach itself to the root container by passing "false" as 
	 * a second parameter of method LayoutInflater.inflate().
	 * @param index the index of the item whose view the caller is requesting
	 * @param convertView the old view to reuse, if possible. Note: You should check 
	 * that this view is non-null and of an appropriate type before using. 
	 * If it is not possible to convert this view to display the correct data, 
	 * this method can create a new view.
	 * @param parent the container that will hold this view
	 * @return the wheel view that holds information about item
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * <p>
	 * Get a View that displays an empty wheel item placed before the first
	 * or after the last one.
	 * </p>
	 * <p>
	 * You can either create a View manually or inflate it from an XML layout
	 * file. When inflating, enforce the inflated layout to attach itself to the
	 * root container by passing "false" as a second parameter of method
	 * LayoutInflater.inflate().
	 * </p>
	 * @param convertView the old view to reuse, if possible. Note: You should
	 *            check that this view is non-null and of an appropriate type
	 *            before using. If it is not possible to convert this view to
	 *            display the correct data, this method can create a new view.
	 * @param parent the container that will hold this view
	 * 
	 * @return the empty item
	 * @see #getItem(int, View, ViewGroup)
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object to notify of data set changes
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter via
	 * registerDataSetObserver(DataSetObserver).
	 * @param observer the object to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
