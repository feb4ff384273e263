package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

/**
 * A store plug-in. Results come back through the static reports of refer.IAP, which hand them to
 * the listener given to the call.
 */
public interface IIAP {
	void purchase(Activity activity, long transactionId, String pid, OnPurchaseListener listener);

	/** itemInfo is the JSON that model.ItemInfomation reads. */
	void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener);

	void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener);

	void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

	String getStoreType();

	String getIapSdkVersion();
}
