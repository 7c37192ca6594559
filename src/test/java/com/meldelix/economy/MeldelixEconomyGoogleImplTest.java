/*
 * Robolectric tests of MeldelixEconomy's Google Play path, with InAppBillingStandIn bound as the
 * Play billing service and results read from the payloads Host.unity records per callback name.
 * Every test calls start first, which registers, initializes and starts the economy, then idles
 * the main looper so posted work such as the service connection has run. answerPurchase completes
 * a purchase by taking the IntentSender request code, letting the store write the result and
 * feeding it back through the activity.
 */
package com.meldelix.economy;

import static com.meldelix.Host.launcher;
import static com.meldelix.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeldelixEconomyGoogleImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final InAppBillingStandIn store = new InAppBillingStandIn(app);
    private Activity activity;
    private MeldelixEconomy economy;

    @Before
    public void launch() throws Exception {
        activity = launcher(null).setup().get();
        store.addProduct("a", "inapp", "$0.99", "Gems", "100 gems");
        store.addProduct("s", "subs", "$4.99", "VIP", "Monthly VIP");
    }

    private void start(boolean storeBound) {
        // With storeBound false nothing answers the bind intent, so the economy has no store.
        if (storeBound) {
            // The economy's bind intent must equal this action and package for Robolectric to
            // connect it to store.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"), store);
        }
        MeldelixEconomy.registerForGooglePlay(activity);
        economy = MeldelixEconomy.getInstance();
        economy.initialize("Store", "google");
        economy.startup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays Play's purchase screen: its result comes back to the activity. Returns its request code. */
    private int answerPurchase() throws Exception {
        // The request code the economy chose when it started the purchase screen for a result.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        Intent data = new Intent();
        // The store writes the result into data; an unpaid SKU ends as OnPurchaseCancelled.
        int resultCode = store.answerBuy(data);
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
        return requestCode;
    }

    private void buyBoth() throws Exception {
        store.pay("a");
        store.pay("s");
        economy.purchase("a", "req-1", "Gems", activity, "dev");
        answerPurchase();
        economy.purchaseSubscription("s", "req-2", "VIP", activity, "dev");
        answerPurchase();
        // Drops the purchases' own OnPurchaseSuccess records, so restore tests count only what
        // restore sends.
        ShadowLog.clear();
    }

    @Test
    public void fetchItemInfoSendsCataloguedSkus() throws Exception {
        start(true);
        // Only "a" is catalogued, so there is one key; each value is itself a JSON string, hence
        // the second parse.
        economy.fetchItemInfo("a,b");
        JSONObject skus = new JSONObject(unity("OnItemInfoFetchCompleted").get(0).getString("itemSkus"));
        assertEquals(1, skus.length());
        JSONObject a = new JSONObject(skus.getString("a"));
        assertEquals("$0.99", a.getString("localizedPrice"));
        assertEquals("Gems", a.getString("localizedName"));
        assertEquals("100 gems", a.getString("localizedDescription"));
    }

    @Test
    public void fetchItemInfoWithoutStoreSendsEmptySkus() throws Exception {
        start(false);
        economy.fetchItemInfo("a,b");
        assertEquals("{}", unity("OnItemInfoFetchCompleted").get(0).getString("itemSkus"));
    }

    @Test
    public void purchaseResultReachesUnityThroughTheActivity() throws Exception {
        start(true);
        store.pay("a");
        economy.purchase("a", "req-1", "Gems", activity, "dev");
        // Sent on the purchase call, before the store answers; the last argument comes back as
        // tracking_id.
        JSONObject initiated = unity("OnPurchaseInitiated").get(0);
        assertEquals("req-1 a dev", initiated.getString("requestId") + " " + initiated.getString("itemSku") + " " + initiated.getString("tracking_id"));
        answerPurchase();
        JSONObject success = unity("OnPurchaseSuccess").get(0);
        assertEquals("req-1", success.getString("requestId"));
        assertEquals("a", success.getString("itemSku"));
        JSONObject signed = new JSONObject(success.getString("signedData"));
        // transactionId and purchaseToken come from the signed purchase JSON; date is UTC to the
        // second.
        assertEquals(signed.getString("orderId"), success.getString("transactionId"));
        assertEquals(signed.getString("purchaseToken"), success.getString("purchaseToken"));
        assertFalse(success.getString("signature").isEmpty());
        assertTrue(success.getString("date").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));

        // "s" was never paid, so req-2 ends cancelled.
        economy.purchaseSubscription("s", "req-2", "VIP", activity, "dev");
        answerPurchase();
        JSONObject cancelled = unity("OnPurchaseCancelled").get(0);
        assertEquals("req-2 s", cancelled.getString("requestId") + " " + cancelled.getString("itemSku"));
    }

    @Test
    public void handleActivityResultTakesOnlyThePurchaseRequestOnGooglePlay() throws Exception {
        start(true);
        economy.purchase("a", "req-1", "Gems", activity, "dev");
        int requestCode = answerPurchase();
        // Another code is left for other handlers; the matching code is taken even after
        // answerPurchase delivered it, so the match is by code alone.
        assertFalse(MeldelixEconomy.handleActivityResult(requestCode + 1, Activity.RESULT_OK, new Intent()));
        assertTrue(MeldelixEconomy.handleActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent()));
        // Once switched to Amazon, the same code is no longer claimed.
        MeldelixEconomy.registerForAmazon(app);
        assertFalse(MeldelixEconomy.handleActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent()));
    }

    @Test
    public void restoreSendsEveryOwnedPurchase() throws Exception {
        start(true);
        buyBoth();
        // One OnPurchaseSuccess per owned purchase, in purchase order, between one initiated and
        // one completed callback.
        economy.restorePurchases();
        assertEquals(1, unity("OnPurchaseRestoreInitiated").size());
        List<JSONObject> restored = unity("OnPurchaseSuccess");
        assertEquals("a s", restored.get(0).getString("itemSku") + " " + restored.get(1).getString("itemSku"));
        assertEquals(1, unity("OnPurchaseRestoreCompleted").size());
    }

    @Test
    public void finishPurchaseConsumesOnlyOnSuccess() throws Exception {
        start(true);
        buyBoth();
        // CONSUME_SUCCESS consumes "a" so restore no longer sends it; CONSUME_FAILURE leaves "s"
        // owned.
        economy.finishPurchase("a", MeldelixEconomyCallbackConstants.CONSUME_SUCCESS);
        economy.finishPurchase("s", MeldelixEconomyCallbackConstants.CONSUME_FAILURE);
        economy.restorePurchases();
        List<JSONObject> restored = unity("OnPurchaseSuccess");
        assertEquals(1, restored.size());
        assertEquals("s", restored.get(0).getString("itemSku"));
    }
}
