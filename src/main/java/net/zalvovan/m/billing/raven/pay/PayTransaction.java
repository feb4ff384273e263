/*
 * Drives a payment screen's two flows through a store plug-in chosen by the transaction's store
 * type. The remain flow asks the plug-in for leftover purchases and consumes them. The pay flow
 * builds item-info JSON, buys the item under a fresh nine-digit transaction id, and consumes the
 * bought purchase. Every path ends in report, which passes the result to the OnPayCallback unless
 * finalize has been called.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.plugins.kakaomarket.kakaomarketIAP;
import net.zalvovan.m.billing.raven.plugins.onestore.onestoreIAP;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs PayView's flows through the store plug-in of the transaction's store type: the remain flow
 * consumes the purchases left from earlier payments, the pay flow buys an item and consumes it.
 * After finalize() no callback is made.
 */
public class PayTransaction {
	private static final String TAG = "PayTransaction";
	/**
	 * Nine digits make Utility.generateTransactionId draw ids from 100000000 to 999999999.
	 */
	private static final int TRANSACTION_ID_DIGITS = 9;

	private boolean finalized = false;

	private PayTransaction() {
	}

	public static PayTransaction newInstance(PayEnvironment environment) {
		return new PayTransaction();
	}

	/**
	 * The store type is compared with each plug-in's TAG, and each flow gets a new plug-in object.
	 * An unknown or null type gives null, which both flows report as NO_SUPPORTED_API.
	 */
	private static IIAP getStore(String storeType) {
		if (onestoreIAP.TAG.equals(storeType)) {
			return new onestoreIAP();
		}
		if (kakaomarketIAP.TAG.equals(storeType)) {
			return new kakaomarketIAP();
		}
		return null;
	}

	public void startRemainFlow(final Activity activity, TransactionData data, final char prefix, final OnPayCallback callback) {
		final IIAP store = getStore(data.getStoreType());
		if (store == null) {
			report(callback, new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API));
			return;
		}
		store.getRemainTransactions(activity, new OnGetRemainTransactionsListener() {
			@Override
			public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
				// prefix serves only to label this log line, and a null list is logged as 0.
				IAP.logIAP(TAG, "remain " + prefix + ": " + (purchases == null ? 0 : purchases.size()));
				// A failed lookup passes the store's own result on, and a successful but null or
				// empty list becomes NO_DATA; anything else goes on to be consumed.
				if (!result.isSuccess() || purchases == null || purchases.isEmpty()) {
					report(callback, result.isSuccess() ? new IAPResult(IAPResult.IAPResponse.NO_DATA) : result);
					return;
				}
				consume(activity, store, purchases, callback);
			}
		});
	}

	public void startPayFlow(final Activity activity, TransactionData data, final OnPayCallback callback) {
		final IIAP store = getStore(data.getStoreType());
		if (store == null) {
			report(callback, new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API));
			return;
		}
		String itemInfo;
		try {
			// params must be JSON object text. productId and userNo are set from the transaction
			// data and overwrite any keys of the same name. For example, {"applicationId":"A"}
			// with item p1 and platform id 42 gives applicationId A, productId p1 and userNo 42.
			JSONObject item = new JSONObject(data.getParams());
			item.put("productId", data.getItemId());
			item.put("userNo", data.getPlatformId());
			itemInfo = item.toString();
		} catch (JSONException e) {
			report(callback, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
			return;
		}
		// Each call draws a new random id, so a retried payment gets a freshly drawn id.
		store.purchase(activity, itemInfo, Utility.generateTransactionId(TRANSACTION_ID_DIGITS), new OnPurchaseListener() {
			@Override
			public void onPurchase(IAPResult result, Purchase purchase) {
				// A failed purchase is reported as it is and nothing is consumed. On success the
				// purchase is wrapped in a one-item list for consume.
				if (!result.isSuccess()) {
					report(callback, result);
					return;
				}
				consume(activity, store, Collections.singletonList(purchase), callback);
			}
		});
	}

	private void consume(Activity activity, IIAP store, List<Purchase> purchases, final OnPayCallback callback) {
		store.consumeItems(activity, purchases, new OnConsumeItemsListener() {
			@Override
			public void onConsumeItems(IAPResult result, List<Purchase> consumed) {
				// Only consume's result reaches the callback and the consumed list is dropped, so
				// a successful flow reports once, with consume's result.
				report(callback, result);
			}
		});
	}

	private void report(OnPayCallback callback, IAPResult result) {
		// Once finalized, results are dropped, but flows already started keep running.
		if (!finalized) {
			callback.onPay(result, result.getResponse(), result.getMessage());
		}
	}

	@Override
	public void finalize() {
		finalized = true;
	}
}
