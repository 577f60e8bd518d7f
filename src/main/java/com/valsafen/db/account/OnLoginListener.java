/*
 * Callback contract for sign-in and sign-up results, where each method answers with a boolean.
 */
package com.valsafen.db.account;

import java.util.HashMap;

public interface OnLoginListener {
	public boolean onSignin(String user,
			HashMap<String, Object> userData);
	
	public boolean onSignUp(UserInfo userInfo);
}
