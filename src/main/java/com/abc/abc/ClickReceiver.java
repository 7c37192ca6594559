/*
 * Handles a tapped notification. It reads the url and the task and message ids from its launch
 * intent and reports the click through PushManager. It then starts the url with ACTION_VIEW, or
 * the app's launch intent when the url is null or empty, and finishes at once, so no screen of its
 * own stays behind.
 */
package com.abc.abc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;

/**
 * Opens a tapped push notification: reports the click to Getui, then opens the message's url, or
 * the app when it has none.
 */
public class ClickReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		PushManager.getInstance().sendFeedbackMessage(this, intent.getStringExtra("getTaskid"),
				intent.getStringExtra("getMessageid"), 90001);// 通知个推服务器(统计点击)
		if (TextUtils.isEmpty(url)) {
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		finish();
	}
}
