/*
 * Defines the keys and message names used in the maps sent to Unity, plus the integer result codes
 * passed to finishPurchase. Fields of an interface are implicitly public, static and final, so
 * those declared without final are constants too, and the int codes can serve as switch case
 * labels.
 */
package com.meldelix.economy;

public interface MeldelixEconomyCallbackConstants {

	public static String STORE_FRONT_LIB_VERSION = "storeFrontLibVersion";

	public static String STORE_FRONT_TYPE = "storeFrontType";

	public static String REQUEST_ID = "requestId";
	public static String RESULT_CODE = "result_code";

	public static String ITEM_SKU = "itemSku";
	public static String VARIANT_CODE = "variantCode";
	public static String ADDITIONAL_PROPERTIES = "additionalProperties";

	public static final String ERROR_CODE = "errorCode";

	public static String ERROR_MESSAGE = "errorMessage";

	public static String PURCHASE_TOKEN = "purchaseToken";

	public static String TRANSACTION_ID = "transactionId";

	public static String TRACKING_ID = "tracking_id";

	/**
	 * The Amazon implementation's finishPurchase sends a FULFILLED notification for 0 and
	 * UNAVAILABLE for 1; 2 matches no case there and is only logged.
	 */
	public static int CONSUME_SUCCESS = 0;

	public static int CONSUME_UNAVAILABLE = 1;

	public static int CONSUME_FAILURE = 2;

	public static final String SIGNED_DATA = "signedData";

	public static final String SIGNATURE = "signature";

	public static final String NOTIFICATION_ID = "notificationId";

	public static final String USER_ID = "userId";

	public static final String DATE = "date";

	// Messages to Unity
	public static String ON_PURCHASE_SUCCESS = "OnPurchaseSuccess";
	public static String ON_PURCHASE_ERROR = "OnPurchaseError";
	public static String ON_PURCHASE_INITIATED = "OnPurchaseInitiated";
	public static String ON_PURCHASE_RESTORE_INITIATED = "OnPurchaseRestoreInitiated";
	public static String ON_PURCHASE_RESTORE_COMPLETED = "OnPurchaseRestoreCompleted";
	public static String ON_PURCHASE_RESTORE_ERROR = "OnPurchaseRestoreError";
	public static String ON_ITEM_INFO_FETCH_COMPLETED = "OnItemInfoFetchCompleted";
	public static String ON_PROMO_ELIGIBLE = "OnPromoEligible";
	public static String ON_PURCHASE_CANCELLED = "OnPurchaseCancelled";

	/**
	 * Key whose value is a JSON object that maps each SKU to a JSON string holding its localized
	 * price, name and description.
	 */
	public static final String ITEM_SKUS = "itemSkus";
	public static final String MECO_NATIVE_LIB_VERSION = "2.13";
}
