/*
 * Lets the active Facebook Session see activity results so that its sign-in flow can finish. With
 * no active session, the result is ignored.
 */
package com.meldelix.Misocial;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

/**
 * Social sign-in glue for the Unity activity.
 */
public class MeldelixMisocial {

	/**
	 * Hands an activity result to Facebook's active session, when there is one.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
