/*
 * Robolectric tests of the Unity host activity and its push notification handling. Results are
 * checked through posted notifications, started intents and tagged log messages read with Host.
 * Each push is broadcast with a fixed action, task id and message id. The main looper is then
 * idled so the receiver runs before notification 110 is read. The tests cover the launch reason,
 * push display and filtering, tap feedback, forwarding of new intents, start and stop, memory
 * warnings, activity results and system UI flags.
 */
package com.meldelix.MeldelixUnityActivity;

import static com.meldelix.Host.launcher;
import static com.meldelix.Host.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MeldelixUnityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierActivities() {
        // ListenerManager.notificationListener is class-level state that outlives a single test.
        // Clearing it first keeps activities from earlier tests out of this test's pushes.
        ListenerManager.notificationListener.clear();
    }

    private MeldelixUnityActivity launch() throws Exception {
        // setup runs the whole create-to-resume sequence, so the activity is up before any push
        // arrives.
        return (MeldelixUnityActivity) launcher(null).setup().get();
    }

    private Notification push(String payload) {
        Intent push = new Intent("com.igexin.sdk.action.meldelix").putExtra("taskid", "t1").putExtra("messageid", "m1");
        if (payload != null) {
            // The payload is sent as bytes. Passing null leaves it out, which is how the tests
            // cover a push with no payload.
            push.putExtra("payload", payload.getBytes());
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was posted under id 110, and the drop test relies on that.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
    }

    private static String message(String subtype) {
        // The subtype picks the handling. "news" is shown; "box" is dropped once the game center
        // package is installed.
        return "{\"title\":\"Sale\",\"content\":\"Gems half price\",\"url\":\"http://example.com/sale\",\"subtype\":\"" + subtype + "\"}";
    }

    @Test
    public void launcherActivityStartsAndAnswersNoLaunchReason() throws Exception {
        ActivityController<Activity> controller = launcher(null);
        // Checked before setup, which proves the manifest's launcher is this activity.
        assertTrue(controller.get() instanceof MeldelixUnityActivity);
        controller.setup();
        assertTrue(controller.get().getWindow().getDecorView().isShown());
        // With no payload extra, the launch reason is an empty JSON object.
        assertEquals("{}", MeldelixUnityActivity._GetLaunchReason());
    }

    @Test
    public void pushPostsNotificationThatOpensClickReceiver() throws Exception {
        launch();
        Notification notification = push(message("news"));
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gems half price", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is what a tap on the notification would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ClickReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://example.com/sale", tap.getStringExtra("url"));
        assertEquals("t1", tap.getStringExtra("getTaskid"));
        assertEquals("m1", tap.getStringExtra("getMessageid"));
        // Posting the push logs exactly one feedback line: task id, message id and code 90002.
        assertEquals(Collections.singletonList("feedback t1 m1 90002"), feedback());
        // replace is case-sensitive, so only the url's "sale" becomes "vip" and the title "Sale"
        // stays. The new push reuses id 110, and its tap carries the new url.
        tap = shadowOf(push(message("news").replace("sale", "vip")).contentIntent).getSavedIntent();
        assertEquals("http://example.com/vip", tap.getStringExtra("url"));
    }

    private static java.util.List<String> feedback() {
        java.util.List<String> feedback = logs("Getui");
        // Keeps only the lines of that tag that start with "feedback".
        feedback.removeIf(message -> !message.startsWith("feedback"));
        return feedback;
    }

    @Test
    public void pushIsDroppedForGameCenterBoxAndBadPayloads() throws Exception {
        launch();
        PackageInfo gameCenter = new PackageInfo();
        gameCenter.packageName = "com.m4399.gamecenter";
        // Installing this package is what makes a "box" push be dropped.
        shadowOf(app.getPackageManager()).installPackage(gameCenter);
        assertNull(push(message("box")));
        // A missing payload and a non-JSON payload both post nothing.
        assertNull(push(null));
        assertNull(push("not json"));
        // Dropped pushes send no feedback.
        assertTrue(feedback().isEmpty());
        // A "news" push still shows while the package is installed, so only "box" is filtered out.
        assertEquals("Sale", push(message("news")).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapSendsClickFeedbackAndOpensUrlOrApp() {
        Intent tap = new Intent(app, ClickReceiver.class).putExtra("url", "http://example.com/sale")
                .putExtra("getTaskid", "t1").putExtra("getMessageid", "m1");
        // setup runs ClickReceiver's create, which logs feedback code 90001, opens the url and
        // finishes.
        ClickReceiver click = Robolectric.buildActivity(ClickReceiver.class, tap).setup().get();
        assertEquals(Collections.singletonList("feedback t1 m1 90001"), feedback());
        assertEquals("http://example.com/sale", shadowOf(click).getNextStartedActivity().getDataString());
        assertTrue(click.isFinishing());

        // putExtra overwrites the url on the same intent. This run therefore has an empty url and
        // falls back to the host activity.
        click = Robolectric.buildActivity(ClickReceiver.class, tap.putExtra("url", "")).setup().get();
        assertEquals(MeldelixUnityActivity.class.getName(), shadowOf(click).getNextStartedActivity().getComponent().getClassName());
        assertTrue(click.isFinishing());
    }

    @Test
    public void launchReasonIsThePushPayloadOnce() throws Exception {
        launcher(new Intent().putExtra("payload", "{\"a\":1}")).setup();
        // The payload is wrapped under "Remote". Reading it clears it, so the second call answers
        // "{}".
        assertEquals("{\"Remote\":{\"a\":1}}", MeldelixUnityActivity._GetLaunchReason());
        assertEquals("{}", MeldelixUnityActivity._GetLaunchReason());

        // A malformed JSON payload gives no launch reason.
        launcher(new Intent().putExtra("payload", "{a")).setup();
        assertEquals("{}", MeldelixUnityActivity._GetLaunchReason());
    }

    @Test
    public void newIntentSendsNotificationsToUnity() throws Exception {
        ActivityController<MeldelixUnityActivity> controller = launcher(null);
        controller.setup();
        // The gcm and userInfo extras each reach Unity as a separate callback, the push first and
        // then the local one.
        controller.newIntent(new Intent().putExtra("gcm", "{\"alert\":\"hi\"}").putExtra("userInfo", "{\"id\":7}"));
        assertEquals(Arrays.asList("MeldelixUnityCallbacks.ReceivePushNotification {\"alert\":\"hi\"}",
                "MeldelixUnityCallbacks.ReceiveLocalNotification {\"id\":7}"), logs("Unity"));
    }

    @Test
    public void startAndStopReachAnalytics() throws Exception {
        // stop after setup gives exactly one start log and one stop log, both naming the activity.
        launcher(null).setup().stop();
        assertEquals(Arrays.asList("activityStart MeldelixUnityActivity",
                "activityStop MeldelixUnityActivity"), logs("Analytics"));
    }

    @Test
    public void lowMemoryIsSentToUnity() throws Exception {
        MeldelixUnityActivity activity = launch();
        activity.onLowMemory();
        // A trim at level 10 sends the same warning as onLowMemory, so the two lines are
        // identical.
        activity.onTrimMemory(10);
        String warning = "Managers.appDidReceiveMemoryWarning low memory";
        assertEquals(Arrays.asList(warning, warning), logs("Unity"));
    }

    @Test
    public void onlyFacebookRequestCodeReachesFacebook() throws Exception {
        MeldelixUnityActivity activity = launch();
        // Request code 1 is ignored. Only 64206 is passed on, and it is logged with RESULT_OK as
        // -1.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(logs("Facebook").isEmpty());
        activity.onActivityResult(64206, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("onActivityResult 64206 -1"), logs("Facebook"));
    }

    @Test
    public void backKeyKeepsActivityAndSystemBarsStayHidden() throws Exception {
        MeldelixUnityActivity activity = launch();
        // Back does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        View decor = activity.getWindow().getDecorView();
        // A visibility change to 0 makes the activity put its flags back, and 5894 is the combined
        // value expected.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(5894, decor.getSystemUiVisibility());
    }
}
