/*
 * Declares a single callback for when a countdown reaches its end.
 */
package com.valsafen.db.commo;

public interface  iCountDownEvent {
	public void OnTimeEnd(Object index,Object object);
}
