package com.draderel.subwaysurf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * A {@link PurchaseObserver} is used to get callbacks when the billing service
 * sends messages to this application so that we can update the UI.
 * The observer keeps the Activity it was given and uses it to launch every buy page.
 */
public abstract class PurchaseObserver
{
	private static final String TAG = "PurchaseObserver";

	/**
	 * The Activity used to start new PendingIntents
	 */
	private final Activity mActivity;
	/**
	 * The Handler used to post to the UI thread
	 */
	private final Handler mHandler;

	/**
	 * The method to call in order to start and {@link Activity} with a
	 * {@link PendingIntent}. This is used for compatibility with both, old and
	 * new Androids
	 */
	private Method mStartIntentSender;
	/**
	 * This array holds the arguments for Invoking mStartIntentSender
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];
	/**
	 * This is the signature for the startIntentSender method used for
	 * compatibility with old Androids
	 */
	private static final Class<?>[] START_INTENT_SENDER_SIG 
			= new Class[] 
					{
		IntentSender.class, Intent.class, int.class, int.class, int.class 
					};


	/**
	 * This is constructor is used for callbacks from BillingService.
	 *
	 * @param activity
	 *            A foreground {@link Activity}. This is used to start new
	 *            {@link PendingIntent}s.
	 * @param handler
	 *            The {@link Handler} used to post callback method calls back to
	 *            the UI thread.
	 */
	public PurchaseObserver(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
		initCompatibilityLayer();
	}

	/**
	 * Initialize variables used for compatibility with both old and new
	 * Androids
	 */
	private void initCompatibilityLayer()
	{
		// getMethod finds only public methods, including ones declared on superclasses.
		Method startIntentSender = null;
		// Look up startIntentSender; it stays null where the activity lacks it
		try
		{
			startIntentSender = mActivity.getClass().getMethod("startIntentSender",
					START_INTENT_SENDER_SIG);
		}
		catch (SecurityException e)
		{
			startIntentSender = null;
		}
		catch (NoSuchMethodException e)
		{
			startIntentSender = null;
		}
		mStartIntentSender = startIntentSender;
	}

	/**
	 * Starts an {@link Activity} with the given {@link PendingIntent}.
	 *
	 * @param pendingIntent
	 * @param intent
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
		// The reflected call is tried first; sending the PendingIntent directly is the fallback.
		if (mStartIntentSender != null)
		{
			try
			{
				// This implements the method call:
				// mActivity.startIntentSender(pendingIntent.getIntentSender(),
				// intent, 0, 0, 0);
				//

				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				// The args array is a shared field that is filled in for each call, so calls must
				// not overlap across threads.
				mStartIntentSenderArgs[1] = intent;
				// These three zeros fill the int slots of startIntentSender: flagsMask,
				// flagsValues and extraFlags.
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
			}
			catch (Exception e)
			{
				// Failures are only logged; the caller is not told, and no purchase callback
				// follows.
				Log.e(TAG, "AndroidBilling: error starting activity", e);
			}
		}
		else
		{
			// Without startIntentSender, send the pending intent directly.
			try
			{
				// Result code 0 is passed through to the PendingIntent.
				pendingIntent.send(mActivity, 0/* code */, intent);
			}
			catch (PendingIntent.CanceledException e)
			{
				Log.e(TAG, "AndroidBilling: error starting activity", e);
			}
		}
	}

	/**
	 * Called when this procedure has disconnected from the billing service.
	 */
	public abstract void onServiceDisconnect();
	/**
	 * Called by {@link BillingService} with the result of the billing support check.
	 *
	 * @param supported true
	 *            if in-app billing is supported.
	 */
	public abstract  void onBillingSupported(boolean supported);

	/**
	 * Called by {@link BillingService} when a purchase request was sent.
	 *
	 * @param request
	 *            the request that was sent.
	 * @param responseCode the response code of the request.
	 */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);


	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	public abstract void onConfirmationResponse(BillingService.ConfirmNotifications request,
			Consts.ResponseCode responseCode);

	/**
	 * Called by BillingService when the purchase state changes for a product.
	 *
	 * @param orderId
	 *            the order ID of the purchase.
	 * @param purchaseState
	 *            the new purchase state for the product.
	 * @param productId
	 *            the product which was purchased, canceled or refunded.
	 * @param quantity
	 *            the quantity of the product.
	 */
	public abstract void onPurchaseStateChange(String orderId, Consts.PurchaseState purchaseState,
			String productId, int quantity, long purchaseTime,
			String developerPayload);

	/**
	 * Callers can be on any thread. The work is posted to mHandler, so it runs later on the
	 * handler's thread, in posting order.
	 */
	void postPurchaseStateChange(final String orderId,
            final Consts.PurchaseState purchaseState,
            final String productId,
			final int quantity,
			final long purchaseTime,
			final String developerPayload)
	{
		// Update the UI on the UI thread
		mHandler.post(new Runnable()
		{
			public void run()
			{
				onPurchaseStateChange(orderId, purchaseState, productId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	public abstract void onConfirmationFail(final ArrayList<String> purchases);
}
