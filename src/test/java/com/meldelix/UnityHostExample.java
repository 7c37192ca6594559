/*
 * Runs the host once end to end under Robolectric and prints the captured log. It launches the
 * activity, broadcasts a push and reads the launch reason. Next it runs a store flow against the
 * in-process PurchasingService catalogue. Last it starts the ads SDK against a local ad engine and
 * waits for its first report. It runs as a JUnit test so that Robolectric supplies Android, and
 * its only assertion is the wait's timeout.
 */
package com.meldelix;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.economy.MeldelixEconomy;
import com.meldelix.fuseintegration.DefaultFuseService;
import com.meldelix.sdk.mobileads.AdFactory;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import adengine.AdEngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * Not a test: the start. Plays Unity's and Android's part once and prints what comes back.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Host.launcher(null).setup().get();
        // An empty url means a tap on this notification would open the host activity instead of a
        // link.
        activity.sendBroadcast(new Intent("com.igexin.sdk.action.meldelix").putExtra("taskid", "task-1")
                .putExtra("messageid", "message-1").putExtra("payload",
                        "{\"title\":\"Sale\",\"content\":\"Gems half price\",\"url\":\"\",\"subtype\":\"news\"}".getBytes()));
        System.out.println("_GetLaunchReason: " + MeldelixUnityActivity._GetLaunchReason());

        // Registration comes before getInstance, the same order the economy tests use.
        MeldelixEconomy.registerForAmazon(activity);
        // Only products added to the catalogue can be found by fetchItemInfo or bought.
        PurchasingService.addProduct(new Product("gems", "$0.99", "Gems", "100 gems"));
        PurchasingService.addProduct(new Product("vip", "$4.99", "VIP", "Monthly VIP"));
        MeldelixEconomy economy = MeldelixEconomy.getInstance();
        // initialize and then startup, as in the economy tests. SKUs go in as one comma-separated
        // string.
        economy.initialize("Store", "amazon");
        economy.startup();
        economy.fetchItemInfo("gems, vip");
        // "gems" was never marked paid with PurchasingService.pay. In the economy tests such a
        // purchase ends in OnPurchaseError.
        economy.purchase("gems", "", "", activity, "example");

        AdEngineStandIn engine = new AdEngineStandIn();
        HashMap<String, AdService> adServices = new HashMap<String, AdService>();
        // Ad services are looked up by name, and "fuse" is the only key given here.
        adServices.put("fuse", new DefaultFuseService());
        AdFactory ads = MeldelixAdsManager.createAdFactory("example-app", adServices);
        // The SDK is pointed at the local engine before start.
        ads.setAdEngineUrlOverride(engine.getUrl());
        ads.start(activity, new AdsDelegate() { });
        // Idles the main looper until the engine has received one request on "/report", the
        // "initialized" event from DefaultAdReportService.
        Host.idleUntil(() -> engine.getReceived("/report").size() == 1);
        ads.destroy();
        engine.stop();
        // Prints every captured log line as "tag: message".
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
