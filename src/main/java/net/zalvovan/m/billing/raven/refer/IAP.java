/*
 * Holds one static listener per kind of billing report and forwards each report to it after
 * logging the report's code and message at debug level. A caller registers with listen before
 * starting the operation. A later listen of the same kind replaces the earlier listener, and a
 * report with no listener registered is only logged. The single-purchase onConsumeItems wraps its
 * purchase in a list and goes through the list version.
 */
package net.zalvovan.m.billing.raven.refer;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

/**
 * Where the store plug-ins report. A plug-in's purchase, consumeItems and getRemainTransactions
 * register the caller's listener here, since the report may come from another instance (the
 * plug-in's own Activity).
 */
public final class IAP {
	private static final String LOG_TAG = "IAP";

	/**
	 * Static, so a listener registered from one instance is reached by a report from another;
	 * nothing here clears it, so it stays until replaced.
	 */
	private static OnPurchaseListener purchaseListener;
	private static OnConsumeItemsListener consumeListener;
	private static OnGetRemainTransactionsListener remainListener;

	private IAP() {
	}

	/** The SDK's zone (nmconfiguration); "dev" selects the stores' development servers. */
	public static String getZone() {
		String zone = com.zalvovan.Configuration.getZone();
		// A missing zone counts as "real".
		return zone != null ? zone : "real";
	}

	public static void listen(OnPurchaseListener listener) {
		purchaseListener = listener;
	}

	public static void listen(OnConsumeItemsListener listener) {
		consumeListener = listener;
	}

	public static void listen(OnGetRemainTransactionsListener listener) {
		remainListener = listener;
	}

	public static void onPurchase(IAPResult result, Purchase purchase) {
		logIAP(LOG_TAG, "onPurchase " + result.getResponse() + " " + result.getMessage());
		if (purchaseListener != null) {
			purchaseListener.onPurchase(result, purchase);
		}
	}

	public static void onConsumeItems(IAPResult result, List<Purchase> purchases) {
		logIAP(LOG_TAG, "onConsumeItems " + result.getResponse() + " " + result.getMessage());
		if (consumeListener != null) {
			consumeListener.onConsumeItems(result, purchases);
		}
	}

	/**
	 * A null purchase gives an empty list, never a list holding null.
	 */
	public static void onConsumeItems(IAPResult result, Purchase purchase) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		if (purchase != null) {
			purchases.add(purchase);
		}
		onConsumeItems(result, purchases);
	}

	public static void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
		logIAP(LOG_TAG, "onGetRemainTransactions " + result.getResponse() + " " + result.getMessage());
		if (remainListener != null) {
			remainListener.onGetRemainTransactions(result, purchases);
		}
	}

	public static void logIAP(String tag, String message) {
		Log.d(tag, message);
	}
}
