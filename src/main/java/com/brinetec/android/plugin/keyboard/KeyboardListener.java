package com.brinetec.android.plugin.keyboard;

/**
 * Type of CreditKeyboard.keyboardListener; nothing in the plug-in sets or calls that field, so it
 * has no members.
 */
interface KeyboardListener {
}
