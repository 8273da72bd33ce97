package com.draderel.subwaysurf;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * Hands what the billing store answers to the one registered {@link PurchaseObserver}. With no
 * observer registered, an answer is only logged.
 */
public class ResponseHandler
{
	private static final String TAG = "ResponseHandler";

	private static PurchaseObserver sPurchaseObserver;

	/** A later register replaces the earlier observer. */
	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	private static synchronized PurchaseObserver observer(String event)
	{
		if (sPurchaseObserver == null) {
			Log.d(TAG, "AndroidBilling: no observer for " + event);
		}
		return sPurchaseObserver;
	}

	static void checkBillingSupportedResponse(boolean supported)
	{
		PurchaseObserver observer = observer("billing support");
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}

	static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		PurchaseObserver observer = observer("buy page");
		if (observer != null) {
			observer.startBuyPageActivity(pendingIntent, intent);
		}
	}

	static void purchaseResponse(String orderId, Consts.PurchaseState purchaseState, String productId,
			int quantity, long purchaseTime, String developerPayload)
	{
		PurchaseObserver observer = observer("purchase state");
		if (observer != null) {
			observer.postPurchaseStateChange(orderId, purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}

	static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	{
		PurchaseObserver observer = observer("purchase response");
		if (observer != null) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
	{
		PurchaseObserver observer = observer("restore response");
		if (observer != null) {
			observer.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	/** A confirmation that failed also hands on the orders it could not confirm. */
	static void responseCodeReceived(BillingService.ConfirmNotifications request, Consts.ResponseCode responseCode)
	{
		PurchaseObserver observer = observer("confirmation response");
		if (observer != null) {
			observer.onConfirmationResponse(request, responseCode);
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				observer.onConfirmationFail(new ArrayList<String>(request.mOrderIds));
			}
		}
	}

	static void serviceDisconnected()
	{
		PurchaseObserver observer = observer("disconnect");
		if (observer != null) {
			observer.onServiceDisconnect();
		}
	}
}
