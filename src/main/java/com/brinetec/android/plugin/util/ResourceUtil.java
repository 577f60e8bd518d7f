package com.brinetec.android.plugin.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks resources up by name, so the plug-in does not depend on the host app's R class.
 */
public final class ResourceUtil {

	/** Returns the id of resource name of the given type ("id", "layout", "drawable"), or 0 if there is none. */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View inflateLayout(Context context, String layoutName) {
		// A missing layout name gives id 0, which inflate rejects. With a null parent, the root's
		// layout params are not applied.
		return LayoutInflater.from(context).inflate(getResourceId(context, layoutName, "layout"), null);
	}

	public static View findViewByName(View root, Context context, String idName) {
		// A missing id name gives 0 rather than a real id.
		return root.findViewById(getResourceId(context, idName, "id"));
	}
}
