/*
 * Robolectric tests of the store-backed economy. Before each test the economy is registered
 * against the application and products "a" and "c" are added to the PurchasingService catalogue.
 * Results are read through Host.unity. start runs initialize and startup, then idles the main
 * looper so that answers posted there reach Unity. A purchase succeeds only for a catalogued SKU
 * marked paid with PurchasingService.pay. Restores, fulfillment and the cutoff after destroy are
 * also checked.
 */
package com.meldelix.economy;

import static com.meldelix.Host.logs;
import static com.meldelix.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeldelixEconomyAmazonImplTest {
    private MeldelixEconomy economy;

    @Before
    public void registerForAmazon() {
        // Registered before getInstance so that the instance is the store one.
        MeldelixEconomy.registerForAmazon(RuntimeEnvironment.getApplication());
        economy = MeldelixEconomy.getInstance();
        // Only "a" and "c" are catalogued; every other SKU is unknown.
        PurchasingService.addProduct(new Product("a", "$0.99", "Gems", "100 gems"));
        PurchasingService.addProduct(new Product("c", "$1.99", "Coins", "500 coins"));
    }

    private void start() {
        economy.initialize("Store", "amazon");
        economy.startup();
        idle();
    }

    private static void idle() {
        // Runs tasks posted to the main looper so that store answers reach Unity before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchItemInfoSendsCataloguedSkus() throws Exception {
        start();
        // "a, b ,c" asks for a, b and c. The whitespace is not kept, and b is dropped because it
        // is not catalogued, which leaves 2 SKUs.
        economy.fetchItemInfo("a, b ,c");
        idle();
        JSONObject message = unity("OnItemInfoFetchCompleted").get(0);
        assertEquals("amazon", message.getString("storeFrontType"));
        assertEquals("2.13", message.getString("storeFrontLibVersion"));
        // itemSkus holds an object as a JSON string, and each value is a JSON string too, so both
        // levels are parsed again.
        JSONObject skus = new JSONObject(message.getString("itemSkus"));
        assertEquals(2, skus.length());
        JSONObject a = new JSONObject(skus.getString("a"));
        assertEquals("$0.99", a.getString("localizedPrice"));
        assertEquals("Gems", a.getString("localizedName"));
        assertEquals("100 gems", a.getString("localizedDescription"));
        assertTrue(skus.has("c"));
    }

    @Test
    public void purchaseSucceedsOnlyWhenPaidAndKnown() throws Exception {
        start();
        // Marking "a" as paid is what lets its purchase succeed.
        PurchasingService.pay("a");
        economy.purchase("a", "variant", "props", null, "track");
        idle();
        JSONObject initiated = unity("OnPurchaseInitiated").get(0);
        assertEquals("a", initiated.getString("itemSku"));
        assertEquals("variant", initiated.getString("variantCode"));
        assertEquals("props", initiated.getString("additionalProperties"));
        assertEquals("track", initiated.getString("tracking_id"));
        JSONObject success = unity("OnPurchaseSuccess").get(0);
        // The initiated and success messages share one requestId, which ties them together.
        assertEquals(initiated.getString("requestId"), success.getString("requestId"));
        assertEquals("a", success.getString("itemSku"));
        assertFalse(success.getString("purchaseToken").isEmpty());
        assertFalse(success.getString("userId").isEmpty());

        // "c" is catalogued but unpaid and gives UnknownError. "zzz" is not catalogued and gives
        // InvalidSku. The errors arrive in call order.
        economy.purchase("c", "variant", "props", null, "track");
        economy.purchase("zzz", "variant", "props", null, "track");
        idle();
        List<JSONObject> errors = unity("OnPurchaseError");
        assertEquals("c UnknownError", errors.get(0).getString("itemSku") + " " + errors.get(0).getString("errorCode"));
        assertEquals("zzz InvalidSku", errors.get(1).getString("itemSku") + " " + errors.get(1).getString("errorCode"));
    }

    @Test
    public void restoreSendsEveryReceiptPageByPage() throws Exception {
        start();
        PurchasingService.pay("a");
        // Three paid purchases of "a" leave three receipts.
        for (int i = 0; i < 3; i++) {
            economy.purchase("a", "v", "p", null, "t");
        }
        idle();
        // Clears the log so that only restore messages are counted.
        ShadowLog.clear();
        economy.restorePurchases();
        // Both restores are initiated, but one gives a restore error. Only one completes, and each
        // of the three receipts is sent once as a success.
        economy.restorePurchases();
        idle();
        assertEquals(1, unity("OnPurchaseRestoreError").size());
        assertEquals(2, unity("OnPurchaseRestoreInitiated").size());
        assertEquals(3, unity("OnPurchaseSuccess").size());
        assertEquals(1, unity("OnPurchaseRestoreCompleted").size());
    }

    @Test
    public void finishPurchaseReachesStoreForSuccessAndUnavailable() {
        start();
        // No idle is needed because the store call is logged at once. Success maps to FULFILLED
        // and unavailable to UNAVAILABLE, while failure sends nothing for r3.
        economy.finishPurchase("r1", MeldelixEconomyCallbackConstants.CONSUME_SUCCESS);
        economy.finishPurchase("r2", MeldelixEconomyCallbackConstants.CONSUME_UNAVAILABLE);
        economy.finishPurchase("r3", MeldelixEconomyCallbackConstants.CONSUME_FAILURE);
        List<String> store = logs("AmazonIap");
        assertTrue(store.contains("notifyFulfillment r1 FULFILLED"));
        assertTrue(store.contains("notifyFulfillment r2 UNAVAILABLE"));
        assertFalse(store.toString().contains("r3"));
    }

    @Test
    public void purchaseAnsweredBeforeInitializeIsReplayedOnceByStartup() throws Exception {
        PurchasingService.pay("a");
        // This purchase is answered before initialize, and nothing reaches Unity yet.
        economy.purchase("a", "v", "p", null, "t");
        idle();
        assertTrue(logs("Unity").isEmpty());
        start();
        // startup runs a second time here, yet the held success is sent only once.
        economy.startup();
        assertEquals(1, unity("OnPurchaseSuccess").size());
    }

    @Test
    public void nothingReachesUnityAfterDestroy() {
        start();
        // After destroy, neither fetch nor restore sends anything to Unity, even after idling.
        economy.destroy();
        economy.fetchItemInfo("a");
        economy.restorePurchases();
        idle();
        assertEquals(Arrays.asList(), logs("Unity"));
    }
}
