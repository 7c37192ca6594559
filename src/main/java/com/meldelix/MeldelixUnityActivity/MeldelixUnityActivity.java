/*
 * Hosts the Unity player and adds push notification, launch-payload, analytics, activity-result
 * and low-memory handling. onCreate starts the push SDK, creates the shared WindowView and
 * registers this activity in ListenerManager, so that onNotificationReceive can post system
 * notifications. Each onStart resets launchReason and fills it from the launching intent's
 * "payload" extra; _GetLaunchReason hands that JSON out once and then clears it. Intents that
 * arrive while running go through onNewIntent, which forwards the "gcm" or "userInfo" extras to
 * the MeldelixUnityCallbacks object in Unity.
 */
package com.meldelix.MeldelixUnityActivity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.abc.abc.PushDemoReceiver;
import com.abc.abc.PushModel;
import com.abc.abc.WindowView;
import com.abc.abc.util.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.igexin.sdk.PushManager;
import com.millennialmedia.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.meldelix.Misocial.MeldelixMisocial;
import com.meldelix.economy.MeldelixEconomy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MeldelixUnityActivity is a sub-class of UnityPlayerNativeActivity that adds
 * push and local notification handling, analytics and activity result
 * forwarding.
 * 
 */
public class MeldelixUnityActivity extends UnityPlayerNativeActivity
implements PushDemoReceiver.NotificationListener {

	/**
	 * Static and shared: setView assigns it and also hands it to PushDemoReceiver.MainWindowView,
	 * so the receiver uses the window of the most recently created activity.
	 */
	public static WindowView windowView;
	/**
	 * The key to get the Push Notification intent's extra data
	 */
	public static final String GCM_KEY_FOR_IDENTIFICATION = "gcm";

	/**
	 * The key to get a local notification's user info
	 */

	private static final String USER_INFO = "userInfo";

	/**
	 * The key to get the Push Notification's JSON payload
	 */
	public static final String BUNDLE_KEY_PAYLOAD = "payload";

	/**
	 * Unity object that receives both notification callbacks sent from onNewIntent.
	 */
	private static final String GAME_OBJECT = "MeldelixUnityCallbacks";
	private static final String GAME_METHOD_PUSHNOTIFICATION = "ReceivePushNotification";
	private static final String GAME_METHOD_LOCALNOTIFICATION = "ReceiveLocalNotification";

	private static final String TAG = "MeldelixUnityActivity";

	/**
	 * Static, so it outlives the activity instance; it stays null until the first onStart.
	 */
	private static JSONObject launchReason;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideSystemUi();
		Log.d(TAG, "onCreate called!");
		// setView must run before registNotification so the push SDK and WindowView exist before
		// this activity starts receiving onNotificationReceive calls.
		setView();
		registNotification();
	}
	/**
	 * 沉浸式模式设置
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUi() {
		// The flags are only applied from the visibility listener, so the bars are hidden again
		// whenever the system shows them; below KITKAT nothing is changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									getWindow().getDecorView()
											.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
													| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
													| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_FULLSCREEN
													| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
								}
							});
		}
	}
	/**
	 * 初始化个推服务
	 */
	public void setView() {
		PushManager.getInstance().initialize(this.getApplicationContext());
		windowView = new WindowView(this);
		PushDemoReceiver.MainWindowView = windowView;
	}

	/**
	 * 显示系统通知
	 * 
	 * @param title
	 * @param content
	 * @param srcurl
	 * @param subtype
	 * @param pushModel
	 */
	public void showNotification(String title, String content, String srcurl,
			String subtype, PushModel pushModel) {
		// 取得NotificationManager对象
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(this);
		Intent resultIntent = new Intent(this, ClickReceiver.class);

		resultIntent.putExtra("url", srcurl);
		resultIntent.putExtra("getTaskid", pushModel.getTaskid());
		resultIntent.putExtra("getMessageid", pushModel.getMessageid());
		// Request code 0 with FLAG_UPDATE_CURRENT means a later notification overwrites the extras
		// of an earlier pending intent that has not yet been tapped.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent)
				// 设置PendingIntent
				.setSmallIcon(R.drawable.common_signin_btn_icon_pressed_dark)
				// 设置通知小ICON
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(title)
				// 设置通知标题
				.setContentText(content);

		Notification notification = mBuilder.getNotification();
		// Assigning rather than OR-ing replaces any defaults with sound only.
		notification.defaults = Notification.DEFAULT_SOUND;

		// 判断4399是否安装，安装直接跳转不接受个推通知
		// 非4399接受消息
		if (!Util.checkApkExist(this, "com.m4399.gamecenter")
				|| !subtype.equals("box")) {
			// A notification is shown unless the game-center package is installed and subtype is
			// "box". For example, installed with "box" shows nothing, installed with "news" shows
			// one, and not installed always shows one. Because of short-circuiting, subtype is
			// only dereferenced when the package exists.
			PushManager.getInstance().sendFeedbackMessage(this,
					pushModel.getTaskid(), pushModel.getMessageid(), 90002);// 通知个推服务器(统计有效展示)
			// The fixed id 110 means each new notification replaces the one still on screen.
			mNotificationManager.notify(110, notification);
		}

	}

	// Start analytics on Google Analytics
	@Override
	public void onStart() {
		super.onStart();
		// Analytics runs only when the EasyTracker class is present; any exception is logged and
		// startup continues.
		try {
			if (MeldelixUnityUtils
					.isClass(this, "com.google.analytics.tracking.android.EasyTracker")) {
				Log.d(TAG, "Google Analytics Started");
				EasyTracker.getInstance(this).activityStart(this);
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		// Reset before CheckIntent so that only the current intent's payload is reported.
		launchReason = new JSONObject();
		Log.i(TAG, "Checking intent from onStart");
		CheckIntent(getIntent());
		// Set intent to null so the same intent is not handled again
		setIntent(null);
	}


	/**
	 * Registers this activity as a push notification listener.
	 */
	private void registNotification() {

		// Register the listener only once
		if (!ListenerManager.notificationListener.contains(this)) {
			// The contains check stops duplicate registration when onCreate runs again; onDestroy
			// removes the entry.
			ListenerManager.notificationListener.add(this);
		}

	}

	@Override
	protected void onDestroy() {
		ListenerManager.notificationListener.remove(this);
		super.onDestroy();
	}

	@Override
	public void onNotificationReceive(String title, String content,
			String scrurl, String subtype, PushModel pushModel) {
		showNotification(title, content, scrurl, subtype, pushModel);

	}

	// Stop analytics on Google Analytics
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (MeldelixUnityUtils
					.isClass(this, "com.google.analytics.tracking.android.EasyTracker")) {
				Log.d(TAG, "Google Analytics Stopped");
				EasyTracker.getInstance(this).activityStop(this);
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			Log.d(TAG, "onCreate onActivityResult invoked requestCode " + requestCode + " resultCode " + resultCode);
			if(MeldelixUnityUtils.isClass(this, "com.meldelix.economy.MeldelixEconomy")) {
				// The boolean result is ignored; the economy layer passes the result on only to
				// its Google Play implementation.
				MeldelixEconomy.handleActivityResult(requestCode, resultCode, data);
			}
			// MeldelixEconomy receives every result. MeldelixMisocial receives only request code 64206,
			// and only when the com.facebook.Session class is present.
			if(MeldelixUnityUtils.isClass(this, "com.facebook.Session") && requestCode == 64206) {
				MeldelixMisocial.onActivityResult(this, requestCode, resultCode, data);
			}
		} catch(Exception e) {
			// getMessage can be null, so a fixed text is logged instead.
			if(e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
			else Log.e(TAG, "onCreate onActivityResult failed");

		}
	}

	/**
	 * The override is empty, so back presses never reach the default handler.
	 */
	@Override
	public void onBackPressed() {
		// Prevent back action
	}

	// Records the push notification payload that launched the app, if available
	private void CheckIntent(Intent intent) {
		Log.i(TAG,"Checking intent");
		if (intent == null) {
			Log.e(TAG,"***** Intent was null");
		} else {
			Bundle b = intent.getExtras();
			if (b == null) {
				Log.e(TAG,"***** Intent had no extras");
			} else if (b.containsKey(BUNDLE_KEY_PAYLOAD)) {
				String pushJson = b.getString(BUNDLE_KEY_PAYLOAD);
				Log.d(TAG,"******* Intent had a push notif: " + pushJson);
				try {
					// For example, a payload of {"a":1} gives launchReason {"Remote":{"a":1}}.
					// Unparsable JSON leaves launchReason unchanged.
					launchReason.put("Remote", new JSONObject(pushJson));
				} catch (JSONException e) {
					// Ignore invalid json from a push notification
				}
			}
		}
	}

	/**
	 * Returns "{}" before any onStart has run. Otherwise it returns the JSON and replaces it with
	 * an empty object, so a second call returns "{}".
	 */
	public static String _GetLaunchReason() {
		String ret;
		if (launchReason == null) {
			ret = "{}";
		} else {
			ret = launchReason.toString();
			launchReason = new JSONObject();
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent) {
		try {
			Log.d(TAG,
					"***** MeldelixUnityActivity onNewIntent");
			// Storing the intent lets the next onStart run CheckIntent on it.
			setIntent(intent);
			super.setIntent(intent);
			if (intent == null) {
				Log.d(TAG,
						"***** onNewIntent - intent was null");
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					Log.d(TAG,
							"***** onNewIntent - extras was null");
				} else {
					Log.d(TAG,
							"***** Received extras in MeldelixUnityActivity: "
									+ bundle.toString());
					// The intent has a notification, so pass this to Unity
					if (bundle.containsKey(GCM_KEY_FOR_IDENTIFICATION)) {
						Log.d(TAG,
								"******* MeldelixUnityActivity got a GCM");
						String pushResponseJson = (String) bundle
								.get(GCM_KEY_FOR_IDENTIFICATION);
						UnityPlayer.UnitySendMessage(GAME_OBJECT,
								GAME_METHOD_PUSHNOTIFICATION,
								pushResponseJson);
					}
					// Local Notification
					if (bundle.containsKey(USER_INFO)) {
						Log.d(TAG,
								"******* MeldelixUnityActivity got a localnotification");
						String userInfo = bundle.getString(USER_INFO);
						UnityPlayer.UnitySendMessage(GAME_OBJECT,
								GAME_METHOD_LOCALNOTIFICATION,
								userInfo);
					}
				}

			}
		} catch (Exception e) {
			Log.d(TAG,
					e.toString() + e.getMessage());
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onTrimMemory(int level){
		// Every trim level, however mild, is forwarded as a low-memory warning.
		onLowMemory();
	}

	@Override
	public void onLowMemory(){
		sendLowMemoryToUnity();
	}

	//Tell Unity that it is now critically low on memory so it can free up extra stuff.
	public void sendLowMemoryToUnity(){
		// Sent to a different Unity object ("Managers") from the one used for notifications.
		UnityPlayer.UnitySendMessage("Managers", "appDidReceiveMemoryWarning", "low memory");
	}

}
