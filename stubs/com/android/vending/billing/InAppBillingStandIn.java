package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play's billing service, one store for one app: a catalogue that is empty
 * until a test's own addProduct call, the SKUs a test's own pay call paid for, and the purchases
 * the user owns. answerBuy plays Play's purchase screen for the last buy intent. Calls are logged
 * under tag "GooglePlay".
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {
	private static final String TAG = "GooglePlay";
	private final Context mContext;
	private final Map<String, JSONObject> mCatalogue = new HashMap<String, JSONObject>();
	private final Set<String> mPaid = new HashSet<String>();
	/** Owned purchases by token: { type, purchase data, sku }. */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private String[] mBuying;
	private int mOrders;

	public InAppBillingStandIn(Context context) {
		mContext = context;
	}

	/** Test hook: puts a product of that type ("inapp" or "subs") into the catalogue. */
	public void addProduct(String sku, String type, String price, String title, String description) throws JSONException {
		mCatalogue.put(sku, new JSONObject().put("productId", sku).put("type", type)
				.put("price", price).put("title", title).put("description", description));
	}

	/** Test hook: the user pays for the SKU, so buying it succeeds. */
	public void pay(String sku) {
		mPaid.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		Log.i(TAG, "isBillingSupported " + apiVersion + " " + type);
		return apiVersion == 3 ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		Log.i(TAG, "getSkuDetails " + type + " " + skus);
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			JSONObject product = mCatalogue.get(sku);
			if (product != null && type.equals(product.optString("type"))) {
				details.add(product.toString());
			}
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Log.i(TAG, "getBuyIntent " + sku + " " + type);
		JSONObject product = mCatalogue.get(sku);
		if (product == null || !type.equals(product.optString("type"))) {
			return answer(4);
		}
		for (String[] owned : mOwned.values()) {
			if (owned[2].equals(sku)) {
				return answer(7);
			}
		}
		mBuying = new String[] { sku, type, developerPayload };
		Bundle answer = answer(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), 0));
		return answer;
	}

	/**
	 * Test hook, the user on Play's purchase screen for the last buy intent: fills the result's
	 * data and returns its result code, RESULT_OK with a new owned purchase when paid, else
	 * RESULT_CANCELED.
	 */
	public int answerBuy(Intent data) throws JSONException {
		String[] buying = mBuying;
		mBuying = null;
		if (buying == null || !mPaid.contains(buying[0])) {
			data.putExtra("RESPONSE_CODE", 1);
			return Activity.RESULT_CANCELED;
		}
		String token = "token-" + (++mOrders);
		// This purchase JSON lacks the packageName and purchaseState fields that Play's purchase
		// data carries.
		String purchase = new JSONObject().put("orderId", "order-" + mOrders).put("productId", buying[0])
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", token)
				.put("developerPayload", buying[2]).toString();
		mOwned.put(token, new String[] { buying[1], purchase, buying[0] });
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", purchase);
		data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
		return Activity.RESULT_OK;
	}

	/** The owned purchases of that type, two a page. */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Log.i(TAG, "getPurchases " + type + " " + continuationToken);
		List<String> all = new ArrayList<String>();
		for (String[] owned : mOwned.values()) {
			if (owned[0].equals(type)) {
				all.add(owned[1]);
			}
		}
		int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		int end = Math.min(all.size(), start + 2);
		ArrayList<String> data = new ArrayList<String>(all.subList(start, end));
		ArrayList<String> signatures = new ArrayList<String>();
		for (String purchase : data) {
			signatures.add(sign(purchase));
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		answer.putString("INAPP_CONTINUATION_TOKEN", end < all.size() ? String.valueOf(end) : null);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		Log.i(TAG, "consumePurchase " + purchaseToken);
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	private static String sign(String purchase) {
		// The signature is only the hex of the string's hashCode and verifies against no key,
		// whereas Play signs the purchase data with the app's RSA key and Base64-encodes the
		// result.
		return Integer.toHexString(purchase.hashCode());
	}
}
