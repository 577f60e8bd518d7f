package com.valsafen.db.account;

/**
 * The user a sign-up hands to OnLoginListener.onSignUp. Nothing in the app builds or reads one yet
 * (loginAct's signupListener is never set), so it carries no fields.
 */
public class UserInfo {
}
