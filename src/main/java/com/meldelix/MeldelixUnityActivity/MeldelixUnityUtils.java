/*
 * Probes for a class without initializing it: forName with initialize false runs no static
 * initializers, and ClassNotFoundException becomes false.
 */
package com.meldelix.MeldelixUnityActivity;

import android.content.Context;

/**
 * Helpers for MeldelixUnityActivity.
 */
public class MeldelixUnityUtils {

	/**
	 * Whether the named class can be loaded with the context's class loader, so that optional
	 * libraries are only used when they are present.
	 */
	public static boolean isClass(Context context, String className) {
		try {
			Class.forName(className, false, context.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
