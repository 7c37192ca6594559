/*
 * Turns each push broadcast into listener calls. The byte payload is parsed as a JSON object and
 * its title, content, url and subtype fields are read. Every listener in ListenerManager then gets
 * them, together with a PushModel built from the intent's task and message ids.
 */
package com.abc.abc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Getui push messages and tells every listener in ListenerManager of them.
 */
public class PushDemoReceiver extends BroadcastReceiver {
	private static final String TAG = "PushDemoReceiver";

	public static WindowView MainWindowView;

	public interface NotificationListener {
		void onNotificationReceive(String title, String content, String scrurl, String subtype, PushModel pushModel);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		// A broadcast without a payload is logged and ignored. A payload that is not a JSON object
		// is dropped in the catch, before any listener hears of it.
		if (payload == null) {
			Log.e(TAG, "push without payload dropped");
			return;
		}
		try {
			JSONObject message = new JSONObject(new String(payload));
			PushModel pushModel = new PushModel(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"));
			for (NotificationListener listener : ListenerManager.notificationListener) {
				// optString gives an empty string, never null, for a field the payload lacks.
				listener.onNotificationReceive(message.optString("title"), message.optString("content"),
						message.optString("url"), message.optString("subtype"), pushModel);
			}
		} catch (JSONException e) {
			Log.e(TAG, "push with bad payload dropped: " + e.getMessage());
		}
	}
}
