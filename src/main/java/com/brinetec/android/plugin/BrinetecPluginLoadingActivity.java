package com.brinetec.android.plugin;

import android.app.Activity;

/**
 * The plug-in's host activity; CreditKeyboard only uses it as its Context.
 */
public class BrinetecPluginLoadingActivity extends Activity {
}
