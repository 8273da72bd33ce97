package com.draderel.subwaysurf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import standin.BillingStore;

/**
 * The game's connection to the billing store. It is made with new and gets its context from
 * setContext, which connects to the store and asks whether billing is supported. Each request is kept
 * under the id the store gives it until the store's response code for it arrives; the answers go on
 * through {@link ResponseHandler}.
 */
public class BillingService implements BillingStore.Client
{
	private static final String TAG = "BillingService";

	private BillingStore mStore;
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	abstract class BillingRequest
	{
		/** Sends the request and returns the store's id for it. */
		abstract long run(BillingStore store);

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		long run(BillingStore store)
		{
			return store.requestPurchase(mProductId, mDeveloperPayload);
		}

		void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	class RestoreTransactions extends BillingRequest
	{
		long run(BillingStore store)
		{
			return store.restoreTransactions();
		}

		void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** Tells the store that the game has received these orders. */
	class ConfirmNotifications extends BillingRequest
	{
		final ArrayList<String> mOrderIds;

		ConfirmNotifications(ArrayList<String> orderIds)
		{
			mOrderIds = orderIds;
		}

		long run(BillingStore store)
		{
			return store.confirmNotifications(mOrderIds);
		}

		void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public BillingService()
	{
	}

	public void setContext(Context context)
	{
		mStore = BillingStore.connect(context, this);
		mStore.checkBillingSupported();
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		return send(new RequestPurchase(productId, developerPayload));
	}

	public boolean restoreTransactions()
	{
		return send(new RestoreTransactions());
	}

	/** Lets go of the store; no results follow. */
	public synchronized void unbind()
	{
		if (mStore != null) {
			mStore.disconnect();
			mStore = null;
		}
		mSentRequests.clear();
	}

	private synchronized boolean send(BillingRequest request)
	{
		if (mStore == null) {
			Log.d(TAG, "AndroidBilling: not connected to the billing store");
			return false;
		}
		mSentRequests.put(request.run(mStore), request);
		return true;
	}

	@Override
	public void billingSupported(boolean supported)
	{
		ResponseHandler.checkBillingSupportedResponse(supported);
	}

	@Override
	public void buyPage(PendingIntent page)
	{
		ResponseHandler.buyPageIntentResponse(page, new Intent());
	}

	@Override
	public void purchaseState(String orderId, String state, String productId, int quantity, long purchaseTime,
			String developerPayload)
	{
		ResponseHandler.purchaseResponse(orderId, Consts.PurchaseState.valueOf(state), productId, quantity,
				purchaseTime, developerPayload);
		ArrayList<String> orderIds = new ArrayList<String>();
		orderIds.add(orderId);
		send(new ConfirmNotifications(orderIds));
	}

	@Override
	public void responseCode(long requestId, String responseCode)
	{
		BillingRequest request;
		synchronized (this) {
			request = mSentRequests.remove(requestId);
		}
		if (request != null) {
			request.responseCodeReceived(Consts.ResponseCode.valueOf(responseCode));
		}
	}

	@Override
	public void disconnected()
	{
		synchronized (this) {
			mStore = null;
			mSentRequests.clear();
		}
		ResponseHandler.serviceDisconnected();
	}
}
