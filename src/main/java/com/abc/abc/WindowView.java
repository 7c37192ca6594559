/*
 * A bare View that adds no drawing or state beyond View's own.
 */
package com.abc.abc;

import android.content.Context;
import android.view.View;

/**
 * The view that the Unity activity makes for push messages.
 */
public class WindowView extends View {
	public WindowView(Context context) {
		super(context);
	}
}
