/*
 * Two callbacks, one given a url and one a host, for the web client.
 */
package com.valsafen.db.main.my.MyBalance;

public interface LoadedListener {
	public void Loaded(String url);
	public void PinningPreventedLoading(String host);
}
