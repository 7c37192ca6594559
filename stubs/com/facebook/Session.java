package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/** Stand-in for Facebook's sign-in session: one active session that logs the results handed to it. */
public class Session {
	private static final Session ACTIVE = new Session();

	public static Session getActiveSession() {
		return ACTIVE;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i("Facebook", "onActivityResult " + requestCode + " " + resultCode);
		// Always returns true and ignores data, whereas Facebook's Session completes the pending
		// login from it.
		return true;
	}
}
