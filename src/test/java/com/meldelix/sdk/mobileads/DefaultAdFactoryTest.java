/*
 * Robolectric tests of DefaultAdFactory as MeldelixAdsManager.createAdFactory builds it, with its
 * engine URL pointed at a local AdEngineStandIn HTTP server and, unless a test says otherwise, a
 * DefaultFuseService under key "fuse". The @Before step leaves a started factory; services()
 * reaches its private AdService fields by reflection so tests can check the context and pause
 * state each one holds. Loads ask the engine's /lineItem for the slot, and a line item naming
 * FuseInterstitialCreativeAdapter with a "vic" zone sends the load through the Fuse service.
 * Engine calls run off the test thread, so checks wait with idleUntil on engine records, logs or
 * readiness.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.Host.idleUntil;
import static com.meldelix.Host.logs;
import static com.meldelix.sdk.mobileads.MeldelixAdsManager.IncentivizedOptInValue.IncentivizedOptInFalse;
import static com.meldelix.sdk.mobileads.MeldelixAdsManager.IncentivizedOptInValue.IncentivizedOptInTrue;
import static com.meldelix.sdk.mobileads.MeldelixAdsManager.IncentivizedOptInValue.IncentivizedOptInUnset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;

import com.meldelix.fuseintegration.DefaultFuseService;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.LineItem.AdSlotType;

import adengine.AdEngineStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultAdFactoryTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private AdEngineStandIn engine;
    private DefaultAdFactory factory;

    @Before
    public void start() throws Exception {
        // A new engine per test, so received records and line items never carry over between
        // tests.
        engine = new AdEngineStandIn();
        factory = create(true);
    }

    @After
    public void stopEngine() {
        // Frees the server's port and threads; engines a test makes itself are stopped in that
        // test.
        engine.stop();
    }

    /**
     * The override is set before start, so the startup /config and /report requests already reach
     * this engine; the empty AdsDelegate keeps every default callback.
     */
    private DefaultAdFactory create(boolean withFuse) {
        HashMap<String, AdService> adServices = new HashMap<String, AdService>();
        if (withFuse) {
            adServices.put("fuse", new DefaultFuseService());
        }
        DefaultAdFactory created = (DefaultAdFactory) MeldelixAdsManager.createAdFactory("app-1", adServices);
        created.setAdEngineUrlOverride(engine.getUrl());
        created.start(activity, new AdsDelegate() { });
        return created;
    }

    /**
     * Takes every declared field typed as AdService or a subtype, in getDeclaredFields order,
     * which Java leaves unspecified; startStartsEverythingAndDestroyStopsIt expects seven.
     */
    private List<BaseAdService> services() throws Exception {
        List<BaseAdService> services = new ArrayList<BaseAdService>();
        for (Field field : DefaultAdFactory.class.getDeclaredFields()) {
            if (AdService.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                services.add((BaseAdService) field.get(factory));
            }
        }
        return services;
    }

    private RewardedAd load(String slotName, String vic) throws Exception {
        // With vic null no line item is put, so the slot stays unfilled; an empty vic gives a Fuse
        // line item with no zone.
        if (vic != null) {
            engine.putLineItem(slotName, new JSONObject().put("id", "li-" + slotName)
                    .put("adapter", "com.meldelix.fuseintegration.FuseInterstitialCreativeAdapter")
                    .put("content", new JSONObject().put("vic", vic)));
        }
        // The line item must be put before loadAd, since the load's /lineItem request is answered
        // from what the engine holds then.
        RewardedAd ad = factory.createRewardedAd(activity, slotName);
        ad.loadAd();
        return ad;
    }

    @Test
    public void startStartsEverythingAndDestroyStopsIt() throws Exception {
        // Startup sends exactly one /config and one /report, the latter with event initialized,
        // and starts a Fuse session.
        idleUntil(() -> engine.getReceived("/config").size() == 1 && engine.getReceived("/report").size() == 1);
        assertEquals("initialized", engine.getReceived("/report").get(0).getString("event"));
        assertEquals("app-1", engine.getReceived("/config").get(0).getString("appId"));
        assertTrue(logs("Fuse").contains("startSession meldelix-fuse-app"));
        assertEquals(7, services().size());
        HandlerThread thread = null;
        for (BaseAdService service : services()) {
            assertSame(activity, service.mContext);
            // Only DefaultAdRemoteService owns a HandlerThread; destroy must end it.
            if (service instanceof DefaultAdRemoteService) {
                thread = ((DefaultAdRemoteService) service).mHandlerThread;
            }
        }
        assertTrue(thread.isAlive());
        // Fifteen idle minutes on the main looper cause a second /config, so the configuration is
        // fetched again within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        idleUntil(() -> engine.getReceived("/config").size() == 2);

        factory.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
        for (BaseAdService service : services()) {
            assertNull(service.mContext);
        }
        assertTrue(logs("Fuse").contains("removeListener"));
    }

    @Test
    public void pauseAndResumeReachEveryServiceOnce() throws Exception {
        factory.pause();
        // Each call is made twice; the single pauseSession in the Fuse log shows the second pause
        // is not passed on.
        factory.pause();
        assertTrue(factory.isPaused());
        for (BaseAdService service : services()) {
            assertTrue(service.mPaused);
        }
        factory.resume();
        factory.resume();
        assertFalse(factory.isPaused());
        for (BaseAdService service : services()) {
            assertFalse(service.mPaused);
        }
        assertEquals(1, Collections.frequency(logs("Fuse"), "pauseSession"));
    }

    @Test
    public void eachAdKindGetsItsControllerWithTheSharedServices() throws Exception {
        BannerView banner = factory.createBannerView(activity, "slot");
        // The banner's controller works in the container the view exposes.
        assertSame(banner.getAdContainer(), banner.mController.mParams.mAdContainer);
        // Rows are: ad or controller, expected controller class, slot type; index 3 is rewarded
        // and 4 incentivized.
        Object[][] kinds = {
            { banner.mController, BannerController.class, AdSlotType.Banner },
            { factory.createPrestitialAd(activity, "slot"), PrestitialController.class, AdSlotType.Prestitial },
            { factory.createInterstitialAd(activity, "slot"), InterstitialController.class, AdSlotType.Interstitial },
            { factory.createRewardedAd(activity, "slot"), RewardedController.class, AdSlotType.Rewarded },
            { factory.createIncentivizedAd(activity, "slot"), IncentivizedController.class, AdSlotType.Incentivized },
            { factory.createXPromoNewsTab(activity, "slot"), XPromoNewsTabController.class, AdSlotType.XPromoNewsTab },
            { factory.createXPromoTicker(activity, "slot"), XPromoTickerController.class, AdSlotType.XPromoTicker },
            { factory.createXPromoChiclets(activity, "slot"), XPromoChicletsController.class, AdSlotType.XPromoChiclet },
        };
        // The rewarded controller's parameters are the reference: every kind must share its
        // configuration, remote service and report service.
        AdControllerParameters rewarded = ((RewardedController) kinds[3][0]).mParams;
        for (Object[] kind : kinds) {
            assertSame(kind[1], kind[0].getClass());
            AdControllerParameters params = ((AdController<?>) kind[0]).mParams;
            assertEquals("slot app-1 " + kind[2], params.mSlotName + " " + params.mAppId + " " + params.mSlotType);
            assertSame(factory.getConfiguration(), params.mConfiguration);
            assertSame(rewarded.mRemoteService, params.mRemoteService);
            assertSame(rewarded.mReportService, params.mReportService);
        }
        // The credit queue and incentivized cache are the factory's own, not per ad.
        assertSame(factory.getIncentivizedCreditQueue(), rewarded.mIncentivizedCreditQueue);
        assertSame(factory.getIncentivizedAdCache(), ((IncentivizedController) kinds[4][0]).mParams.mIncentivizedAdCache);
    }

    @Test
    public void incentivizedOptInIsStoredForTheApp() {
        assertEquals(IncentivizedOptInUnset, factory.getIncentivizedOptIn());
        factory.setIncentivizedOptIn(IncentivizedOptInTrue);
        // A new factory for the same app id reads the stored True, so the opt-in outlives the
        // instance.
        assertEquals(IncentivizedOptInTrue, create(true).getIncentivizedOptIn());
        factory.setIncentivizedOptIn(IncentivizedOptInUnset);
        // Setting Unset leaves the stored True in place, while False replaces it.
        assertEquals(IncentivizedOptInTrue, factory.getIncentivizedOptIn());
        factory.setIncentivizedOptIn(IncentivizedOptInFalse);
        assertEquals(IncentivizedOptInFalse, factory.getIncentivizedOptIn());
    }

    @Test
    public void lineItemRequestsCarryGlobalContextToTheEngineInUse() throws Exception {
        factory.addGlobalContextParameter("level", new AdTargetingValue("7"));
        factory.addGlobalContextParameter("vip", new AdTargetingValue("yes"));
        // Removing vip before the load leaves only level, sent as {"level":"7"}.
        factory.removeGlobalContextParameter("vip");
        load("slot", null);
        idleUntil(() -> engine.getReceived("/lineItem").size() == 1);
        assertEquals("{\"level\":\"7\"}", engine.getReceived("/lineItem").get(0).getJSONObject("context").toString());

        factory.removeAllGlobalContextParameters();
        AdEngineStandIn other = new AdEngineStandIn();
        // The override can change after start; the next request goes to the new engine, with an
        // empty context after removeAllGlobalContextParameters.
        factory.setAdEngineUrlOverride(other.getUrl());
        load("slot", null);
        idleUntil(() -> other.getReceived("/lineItem").size() == 1);
        assertEquals(0, other.getReceived("/lineItem").get(0).getJSONObject("context").length());
        other.stop();
    }

    @Test
    public void rewardedFuseAdCreditsAndCompletesActivity() throws Exception {
        RewardedAd ad = load("reward", "zone-1");
        idleUntil(ad::isReady);
        // The line item's vic becomes the Fuse zone that is preloaded.
        assertTrue(logs("Fuse").contains("preloadAdForZoneID zone-1"));
        ad.showAd();
        // Showing consumes the ad, and the reward arrives as one credit with the slot and line
        // item id.
        idleUntil(() -> !ad.isReady());
        IncentivizedCredit credit = factory.getIncentivizedCreditQueue().poll();
        assertEquals("reward li-reward", credit.getSlotName() + " " + credit.getLineItemId());
        assertNull(factory.getIncentivizedCreditQueue().poll());

        List<Boolean> completed = new ArrayList<Boolean>();
        // The callback must get the very credit passed in and true; the engine also records the
        // line item id at /completeActivity.
        factory.completeActivity(activity, credit, (c, done) -> completed.add(c == credit && done));
        idleUntil(() -> !completed.isEmpty());
        assertEquals(Arrays.asList(true), completed);
        assertEquals("li-reward", engine.getReceived("/completeActivity").get(0).getString("lineItemId"));
    }

    @Test
    public void unfilledUnavailableOrFailedAdsAreNotReady() throws Exception {
        RewardedAd unfilled = load("unfilled", null);
        // Each wait counts the RewardedController log cumulatively, so every load has logged its
        // outcome before the next begins.
        idleUntil(() -> logs("RewardedController").size() == 1);
        RewardedAd noZone = load("nozone", "");
        idleUntil(() -> logs("RewardedController").size() == 2);
        RewardedAd paused = load("paused", "zone-3");
        idleUntil(paused::isReady);
        // Pausing after the ad is ready makes showAd fail and leaves no credit.
        factory.pause();
        paused.showAd();
        idleUntil(() -> logs("RewardedController").size() == 3);
        assertFalse(unfilled.isReady() || noZone.isReady() || paused.isReady());
        assertEquals(Arrays.asList("No line item for slot unfilled", "ERROR: Fuse Ad failed to load",
                "Rewarded ad failed to display in slot paused"), logs("RewardedController"));
        assertTrue(factory.getIncentivizedCreditQueue().poll() == null);
    }

    @Test
    public void fuseAdsFailWithoutTheServiceAndOnlyTheLiveAdapterHoldsIt() throws Exception {
        // Without a Fuse service a Fuse line item fails the same way as an empty zone.
        factory = create(false);
        RewardedAd noService = load("noservice", "zone-4");
        idleUntil(() -> logs("RewardedController").size() == 1);
        assertEquals("ERROR: Fuse Ad failed to load", logs("RewardedController").get(0));
        assertFalse(noService.isReady());

        HashMap<String, AdService> adServices = new HashMap<String, AdService>();
        adServices.put("fuse", new DefaultFuseService());
        // Both adapters below are given this one started service.
        adServices.get("fuse").start(activity, null);
        LineItem lineItem = new LineItem(new JSONObject()
                .put("adapter", "com.meldelix.fuseintegration.FuseInterstitialCreativeAdapter")
                .put("content", new JSONObject().put("vic", "zone-5")));
        CreativeAdapter earlier = CreativeAdapter.create(lineItem,
                (RewardedController) factory.createRewardedAd(activity, "earlier"), null, adServices);
        RewardedController live = (RewardedController) factory.createRewardedAd(activity, "live");
        CreativeAdapter adapter = CreativeAdapter.create(lineItem, live, null, adServices);
        // Destroying the earlier adapter before the live one loads must not stop the live one from
        // becoming ready on the shared service.
        earlier.destroyAd();
        adapter.loadAd(activity);
        idleUntil(live::isReady);
    }
}
