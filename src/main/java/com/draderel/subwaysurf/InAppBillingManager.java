/*
 * Bridges the Unity game to the Android billing service. Unity calls static methods that start
 * purchases and restores through one shared instance. An inner observer turns billing responses
 * into UnitySendMessage calls on the RRInappBillingCallback object. Init must run before BuyItem
 * or RestoreTransactions, and purchases are refused until the observer has reported billing
 * support.
 */
package com.draderel.subwaysurf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

@SuppressWarnings ("unused")
public class InAppBillingManager
{
	private static final String TAG = "InAppBillingManager";
	private static Activity activity;
	private static Context context;

	private InAppPurchaseObserver inAppBillingPurchaseObserver;
	private Handler handler;

	//The application singleton
	public static InAppBillingManager sInstance;

	public static void Init(Activity activity_)
	{
		// Only the first call builds the manager. Later calls are ignored, whatever activity they
		// pass, until Stop clears sInstance.
		if(sInstance == null)
			sInstance = new InAppBillingManager(activity_);
	}

	// Static and starts false, so BuyItem and RestoreTransactions refuse work until
	// onBillingSupported(true) arrives; Stop does not reset it.
	private static boolean hasBillingSupport = false;

	private  BillingService billingService;

	private class InAppPurchaseObserver extends PurchaseObserver
	{
		public InAppPurchaseObserver(Handler handler) 
		{
			// Reads the static activity field, which the constructor assigns before it creates
			// this observer; the superclass launches buy pages from that activity.
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported)
		{
			// The only place in this class that changes hasBillingSupport, so a later false report
			// turns purchasing off again.
			hasBillingSupport = supported;

			if(supported) {
				Log.d(TAG, "AndroidBilling: Billing suported");
			} else {
				Log.d(TAG, "AndroidBilling: Billing NOT suported");
			}
		}

		@Override
		public void onPurchaseStateChange(String orderId, Consts.PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload)
		{
			// Joins the order and product with a comma, so order 42 for product gems gives
			// "42,gems"; quantity, purchase time and developer payload are not forwarded.
			String payload 		 = orderId+","+productId;

			// States other than purchased, canceled or refunded send nothing to Unity.
			if(purchaseState == Consts.PurchaseState.PURCHASED){
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "PurchaseStatePurchased",payload);
			}
			else if(purchaseState == Consts.PurchaseState.CANCELED) {
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "PurchaseStateCanceled", payload);
			}
			else if(purchaseState == Consts.PurchaseState.REFUNDED) {
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "PurchaseStateRefunded", payload);
			}
		}
		
		@Override
		public void onConfirmationResponse(BillingService.ConfirmNotifications request, Consts.ResponseCode responseCode)
		{
			// Failed confirmations are only logged, and Unity is not told here.
			if(responseCode != Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "AndroidBilling: confirmation failed");
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			if(responseCode == Consts.ResponseCode.RESULT_OK){
				// Success reports the product id taken from the request, while the two failure
				// messages carry the response code's name instead.
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "RequestProductPurchased",request.mProductId);
			}
			else if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED){
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "RequestProductCancelled",responseCode.toString());
			}
			else{
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "RequestProductFailed",responseCode.toString());
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
		{
			if (responseCode == Consts.ResponseCode.RESULT_OK){
				// Both outcomes send the response code's name as the message argument.
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "RestoreFinished",responseCode.toString());
			}
			else{
				Log.d(TAG, "AndroidBilling: RestoreTransactions error: "+responseCode);
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "RestoreFailure",responseCode.toString());
			}
		}

		@Override
		public void onConfirmationFail(final ArrayList<String> purchases){
			// Sends one ConfirmationFailed message per entry, so an empty list sends none.
			for (String p:purchases) {
				UnityPlayer.UnitySendMessage("RRInappBillingCallback", "ConfirmationFailed", p);
			}
		}
		@Override
		public void onServiceDisconnect() {
			// Disconnection reaches Unity under the same RequestProductCancelled message as a user
			// cancel, but with a fixed text argument.
			UnityPlayer.UnitySendMessage("RRInappBillingCallback", "RequestProductCancelled","Billing Service Disconnected");
		}
	}

	public InAppBillingManager(Activity activity)
	{
		Log.d(TAG, "AndroidBilling: Starting billing service");
		this.activity = activity;
		this.context = activity.getApplicationContext();

		billingService  = new BillingService();
		billingService.setContext(context);

		PreferenceManager.getDefaultSharedPreferences(activity);


		// The Handler binds to the looper of the calling thread, so the manager must be built on a
		// thread that has a Looper; PurchaseObserver posts purchase state changes back through
		// this Handler.
		handler = new Handler();
		inAppBillingPurchaseObserver = new InAppPurchaseObserver(handler);
		ResponseHandler.register(inAppBillingPurchaseObserver);
		Log.d(TAG, "AndroidBilling: Billing service started");
	}

	public static void Stop()
	{
		Log.d(TAG, "AndroidBilling: Stopping billing service");
		if(sInstance != null) 
		{
			// Unbinds the service and drops the instance so that a later Init builds a fresh
			// manager.
			sInstance.billingService.unbind();
			sInstance = null;
		}
		else
			Log.d(TAG, "AndroidBilling: Stopping failed, never initialized");

	}

	public static boolean IsBillingSupported() 
	{
		// Returns true without reading hasBillingSupport; BuyItem and RestoreTransactions make
		// that check themselves.
		return true;
	}
	
	public static boolean BuyItem(String sku) 
	{
		// Returns false at once without support. Otherwise it returns requestPurchase's result,
		// and any exception, including the one raised after Stop has cleared sInstance, is printed
		// and becomes false.
		if(!hasBillingSupport) {
			Log.d(TAG, "AndroidBilling: No Billing Support Yet!");
		}
		else
		{
			try 
			{
				Log.d(TAG, "AndroidBilling: 1. Starting to buy item");
				// No developer payload is sent with the request.
				return sInstance.billingService.requestPurchase(sku, null);
				
			}
			catch(Exception e)  
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public static boolean RestoreTransactions()
	{
		if(!hasBillingSupport) {
			Log.d(TAG, "AndroidBilling: No Billing Support Yet!");
		}
		else
		{
			try
			{
				// Uses the same guard and exception handling as BuyItem, and returns
				// restoreTransactions' own boolean.
				return sInstance.billingService.restoreTransactions();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
}
