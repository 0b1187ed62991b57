/*
 * Resolves resources by name with getIdentifier in the context's own package. An unknown name
 * gives id 0. getString and getDrawable then throw Resources.NotFoundException instead of
 * returning null.
 */
package com.dalvaren.warutils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource ids looked up by name in the app's own package.
 */
public class ResUtils {

	private static int getId(Context context, String name, String type) {
		// The type string ("string", "id", "layout", "drawable") selects the resource folder
		// searched.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static String getString(Context context, String name) {
		return context.getResources().getString(getStringId(context, name));
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getDrawable(getId(context, name, "drawable"));
	}
}
