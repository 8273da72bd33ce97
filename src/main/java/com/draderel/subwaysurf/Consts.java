package com.draderel.subwaysurf;

/** The billing store's answers, by name: Unity receives the response code names as they are. */
public class Consts {

	/** The store's answer to a request. RESULT_OK and RESULT_USER_CANCELED are told apart; any other is a failure. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	/** The state of one order, as the store reports it. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
