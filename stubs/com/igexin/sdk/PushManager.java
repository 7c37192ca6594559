package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Getui push service: logs each call under tag "Getui". */
public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		// Only logs, whereas Getui's PushManager starts its push service.
		Log.i("Getui", "initialize " + context.getPackageName());
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.i("Getui", "feedback " + taskid + " " + messageid + " " + actionid);
		return taskid != null && messageid != null;
	}
}
