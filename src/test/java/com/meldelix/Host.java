/*
 * Helpers shared by the Robolectric tests and the example. They build the manifest's launcher
 * activity, read captured log messages by tag, pull the JSON of Unity messages out of the "Unity"
 * log, and idle the main looper until a condition holds. unity relies on lines of the form
 * "Object.Method {json}", as in "MeldelixUnityCallbacks.ReceivePushNotification {...}".
 */
package com.meldelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays Unity's and Android's part for the tests and the example. */
public class Host {
    /** The manifest's launcher activity, built with the launch intent and these extras. */
    public static <T extends Activity> ActivityController<T> launcher(Intent extras) throws ClassNotFoundException {
        // getLaunchIntentForPackage resolves the manifest's launcher activity. Its class name is
        // then loaded by reflection so the controller gets the concrete type.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        // Unchecked because the type comes from a class name at run time; if the caller asks for
        // the wrong T, the failure shows up at the caller's own cast.
        @SuppressWarnings("unchecked")
        Class<T> activity = (Class<T>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(activity, launch);
    }

    /** The messages logged under the tag. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // ShadowLog holds what Log calls recorded during the test, and only the message text is
        // kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The JSON of each message sent to Unity for that method. */
    public static List<JSONObject> unity(String method) throws JSONException {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (String message : logs("Unity")) {
            // The dot and the trailing space make this a whole-name match. "X.OnPurchaseSuccess
            // {..}" matches "OnPurchaseSuccess", but "X.OnPurchaseSuccessful {..}" does not. The
            // JSON is everything after the first space.
            if (message.contains("." + method + " ")) {
                messages.add(new JSONObject(message.substring(message.indexOf(' ') + 1)));
            }
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds of wall-clock time. Each round runs the tasks already posted to
        // the main looper, then sleeps 10 ms so other threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
