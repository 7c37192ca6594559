package com.meldelix.economy;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.json.JSONObject;

/**
 * This class provides a Java API for store front purchases that reports results to Unity.
 *
 * To use this class a child class that extends this class will need to be used.
 */
public abstract class MeldelixEconomy implements MeldelixEconomyCallbackConstants {
	/**
	 * The Android log tag used to identify all log statements from this class/subclasses.
	 */
	private static final String LOG_TAG = "MeldelixEconomy";
	
	/**
	 * Represents an empty JSON object, used when no parameters are passed to the Unity method.
	 */
	private static final String EMPTY_JSON = "{}";

	/**
	 * Stores the context for this particular instance. 
	 */
	private Context mContext;

	/**
	 * Stores whether this class has been initialized.
	 */
	private boolean mInitialized;
	
	/**
	 * Stores whether extra debugging should be leveraged.
	 */
	private boolean mDebug;
	
	/**
	 * Stores the name of the object that should be sent messages in Unity.
	 */
	private String mCallbackObjectName;
	
	/**
	 * The type of storefront currently being used.
	 */
	private String mStoreFrontType;
	
	/**
	 * Stores the current instance that is being used on Android.
	 */
	protected static MeldelixEconomy mInstance;
	
	/**
	 * Provides a method to get the instance of this class that was set at time of creation.
	 *
	 * <br>THREAD SAFETY: UNKNOWN
	 *
	 * @return Instance of this class.
	 */
	public static MeldelixEconomy getInstance() {
		// Null until registerForAmazon or registerForGooglePlay runs. The last registration
		// replaces any earlier instance.
		return mInstance;
	}
	
	/**
	 * Utility method that will set the instance to be a version that is allowed to run on Amazon.
	 * 
	 * @param context The context that can be used to interact with the Android APIs.
	 * <br>THRED SAFETY: UNKNOWN
	 */
	public static void registerForAmazon(final Context context) {
		// The application context is stored so that the static instance does not keep the calling
		// activity alive.
		mInstance = new MeldelixEconomyAmazonImpl(context.getApplicationContext());
	}
	
	/**
	 * Utility method that will setup the instance for Google Play.
	 * 
	 * @param context The context that can be used to interact with the Android APIs.
	 */
	public static void registerForGooglePlay(final Context context) {
		mInstance = new MeldelixEconomyGoogleImpl(context.getApplicationContext());
	}
	
	/**
	 * Handle 'OnActivityResult' for anything that needs callback from Google Play
	 * 
	 * @return true if Google Play is registered and the result was handled
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(mInstance == null) {
			Log.w(LOG_TAG, "handleActivityResult called, but no instance yet exists");
		} else if(mInstance instanceof MeldelixEconomyGoogleImpl) {
			Log.d(LOG_TAG, "handleActivityResult called - passing to Google play for handling");
			// Only the Google Play implementation consumes activity results. When no instance
			// exists, or the instance is Amazon, the method returns false.
			return ((MeldelixEconomyGoogleImpl)mInstance).handleResult(requestCode, resultCode, data);
		} else {
			Log.d(LOG_TAG, "handleActivityResult called - ignoring because Google Play not supported");
		}

		return false;
	}
	
	/**
	 * Constructor that stores the reference to the context.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param context The context that will be used to interact with the Android APIs
	 */
	public MeldelixEconomy(Context context) {
		// The context is stored as given. The registration helpers always pass the application
		// context.
		mContext = context;
	}
		
	/**
	 * This method must be called in before any other functionality on the class can be leveraged.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param callbackObjectName The name of the object where callbacks go in Unity
	 * @param storeFrontType Whether this is for amazon or google.
	 */
	public void initialize(final String callbackObjectName, final String storeFrontType) {
		logDebug("initialize method called");
		mCallbackObjectName = callbackObjectName;
		mStoreFrontType = storeFrontType;
		// Nothing in this class resets this flag, so isInitialized stays true even after destroy.
		mInitialized = true;
		logDebug("initialize method complete");
	}
	
	/**
	 * Should be called before the class is disposed. Please note that this class will no longer be usable after this call.
	 * 
	 * <br> THREAD SAFETY: UNKNOWN
	 */
	public void destroy() {
		logDebug("destroy method called");
		// After this, every sendUnityMessage call is logged and dropped, because no callback
		// object name remains.
		mCallbackObjectName = null;
	}
	/**
	 * Starts up the store front, implemented by the subclasses.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 */
	public abstract void startup();
	
	/**
	 * Enables extra debugging that should only be leveraged for Development builds.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 */
	public void enableLogging() {
		mDebug = true;
	}
	
	// ----------------------------------------------------------------------------------------------------
	// PROTECTED SEND UNITY MESSAGE METHODS
	// ----------------------------------------------------------------------------------------------------
	
	/**
	 * The default way to send a message to Unity that does not require any parameters.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param methodName The name of the method that will be sent to Unity.
	 */
	protected void sendUnityMessage(final String methodName) {		
		// A new mutable map is needed because the map overload adds keys to it.
		sendUnityMessage(methodName, new HashMap<String, String>());
	}
	
	/**
	 * Method to send a Unity message when you have a single key/value you want set that is supposed to be a String. 
	 * 
	 * @param methodName The name of the method that will be called on the Unity script.
	 * @param key The name of the parameter in the hash table.
	 * @param value The value of the parameter in the hash table.
	 */
	protected void sendUnityMessage(final String methodName, final String key, final String value) {		
		// The key and value are inserted without escaping, so they must not contain quotes or
		// backslashes. Unlike the map overload, this one adds no storeFrontType or library
		// version. For example, ("id", "42") produces {"id" : "42"}.
		sendUnityMessage(methodName, "{\"" + key + "\" : \"" + value + "\"}");
	}
	
	/**
	 * Helper to return an error to Unity, used to reduce code duplication.
	 * 
	 * @param methodName The method to be called upon on Unity.
	 * @param errorCode The error code that the parent method encountered.
	 * @param errorMessage The error message that the parent method encountered.
	 */
	protected void sendUnityErrorMessage(final String methodName, final String errorCode, final String errorMessage) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put(ERROR_CODE, errorCode);
		params.put(ERROR_MESSAGE, errorMessage);
		sendUnityMessage(methodName, params);
	}
	
	/**
	 * Helper to convert a provided Map object into a valid JSON string.
	 * 
	 * This method also automatically appends the current store front type and the library version
	 * before passing it to Unity.
	 * 
	 * <br> THREAD SAFETY: UNKNOWN
	 * 
	 * @param methodName The name of the method that will be called on the Unity script.
	 * @param params The parameters that will be sent to the Unity method.
	 */
	protected void sendUnityMessage(final String methodName, Map<String, String> params) {
		// Writes into the caller's map, so the map must be mutable. Any caller entries with these
		// two keys are overwritten.
		params.put(STORE_FRONT_TYPE, mStoreFrontType);
		params.put(STORE_FRONT_LIB_VERSION, MECO_NATIVE_LIB_VERSION);
		sendUnityMessage(methodName, new JSONObject(params).toString());
	}
	
	/**
	 * This method is designed for use by the base class or child classes to send messages to Unity.
	 *  
	 * This method should be used by private calls to process the information and then send a
	 * single message back to Unity. By concept this can encode a message with a single key/value
	 * mapping directly into the JSON or via the map object or an already serialized string.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param methodName The name of the method that will be called on the Unity script.
	 * @param message The JSON string to be sent to the method.
	 */
	protected void sendUnityMessage (final String methodName, String message) {
		// A null message is sent as "{}".
		if (message == null) {
			message = EMPTY_JSON;
		}
		
		// Before initialize or after destroy, the message is dropped. The error only appears in
		// the log when debugging is enabled.
		if (mCallbackObjectName == null) {
			logError("No callback object name specified to send method: " + methodName);
		} else {
			logDebug("Send " + methodName + " to " + mCallbackObjectName);
			UnityPlayer.UnitySendMessage(mCallbackObjectName, methodName, message);
		}
		
	}

	// ----------------------------------------------------------------------------------------------------
	// UTILITY METHODS
	// ----------------------------------------------------------------------------------------------------	
	
	/**
	 * Convenience method that will log debug statements when debugging is enabled.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param message The debug message to be logged
	 */
	protected void logDebug(final String message) {
		// All logging in this class, including errors and warnings, stays silent until
		// enableLogging is called.
		if (isDebug()) {
			Log.d(LOG_TAG, message);
		}
	}
	
	/**
	 * Convenience method that will log error statements when debugging is enabled.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param message The error message to be logged
	 */
	protected void logError(final String message) {
		if (isDebug()) {
			Log.e(LOG_TAG, message);
		}
	}
	
	/**
	 * Convenience method that will log warning statements when debugging is enabled.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param message The warning message to be logged
	 */
	protected void logWarn(final String message) {
		if (isDebug()) {
			Log.w(LOG_TAG, message);
		}
	}
	
	/**
	 * Convenience method that will log error statements that are passed an exception, when debugging is enabled.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @param message The error message to be logged
	 * @param exception The exception that caused the error to be logged
	 */
	protected void logError(final String message, final Throwable exception) {
		if (isDebug()) {
			Log.e(LOG_TAG, message, exception);
		}
	}
	
	/**
	 * Responsible for returning the context that this instance of MeldelixEconomy is using.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @return The context currently being used.
	 */
	protected Context getContext() {
		return mContext;
	}	
	
	/**
	 * Utility method to check if this class is fully setup, this basically means there has been a call to initialize the class.
	 * 
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @return If {@link #initialize(String, String)} has been called.
	 */
	protected boolean isInitialized() {
		return mInitialized;
	}
	
	/**
	 * Utility method to check if this class has been set to enable debugging.
	 *  
	 * <br>THREAD SAFETY: UNKNOWN
	 * 
	 * @return If {@link #enableLogging()} has been called.
	 */
	protected boolean isDebug() {
		return mDebug;
	}

	public abstract void restorePurchases();

	/**
	 * Method to format UTC time in a way that Unity can parse
	 * @return A string in the form of 
	 * 2011-12-07T10:41:35Z
	 */
	protected String dateToISO8601(Date utcDate) {
		// A null date produces null rather than a string.
		if(utcDate == null) {
			return null;
		}

		// A fixed zero-offset zone keeps the output independent of the device time zone.
		// Milliseconds are dropped, and every field except the year is padded to two digits. For
		// example, 7 Dec 2011 10:41:35.250 UTC becomes "2011-12-07T10:41:35Z".
		SimpleTimeZone utcGMTTime = new SimpleTimeZone(0,"GMT");
		StringBuilder sb = new StringBuilder();
		Calendar cal = new GregorianCalendar(utcGMTTime);
		cal.setTime(utcDate);

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0 for January, so December is 11 and is printed as 12.
		int month = cal.get(Calendar.MONTH) + 1; //month starts from zero
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int secs = cal.get(Calendar.SECOND);

		sb.append(year);
		sb.append("-");
		if(month < 10){
			sb.append("0");
		}
		sb.append(month);
		sb.append("-");
		if(day < 10){
			sb.append("0");
		}
		sb.append(day);
		sb.append("T");
		if(hour < 10){
			sb.append("0");
		}
		sb.append(hour);
		sb.append(":");
		if(minute < 10){
			sb.append("0");
		}
		sb.append(minute);
		sb.append(":");
		if(secs < 10){
			sb.append("0");
		}
		sb.append(secs);	
		sb.append("Z");

		return sb.toString();
	}

	/** Fetches purchase info for the given product.
	 * 
	 * @param itemId A unique id of the product
	 */
	public abstract void fetchItemInfo(final String itemId);
	
	/**
	 * Starts a purchase of the given item.
	 * 
	 * @param itemId 
	 * @param purchaseRequestId
	 * @param itemName
	 * @param applicationUserID
	 * @param developerData
	 */
	public abstract void purchase(final String itemId,
			final String purchaseRequestId, final String itemName,
			final Object applicationUserID, final String developerData);
	
	/**
	 * Takes the same arguments as purchase and is used for subscription items.
	 */
	public abstract void purchaseSubscription(final String itemId,
			final String purchaseRequestId, final String itemName,
			final Object applicationUserID, final String developerData);
	
	/** Finishes the purchase of the given item.
	 * 
	 * @param itemId
	 * @param requestResultCode
	 */
	public abstract void finishPurchase(String itemId, int requestResultCode);
	
	/** Closes the purchase of the given product.
	 * 
	 * @param productId
	 * @param purchaseToken
	 * @param skuDetails
	 * @param developerData
	 */
	public abstract void closePurchase(String productId, String purchaseToken, String skuDetails, String developerData);
}
