/*
 * Runs the store's in-app purchase flow through IapPlugin and reports every outcome to the
 * listener registered with IAP.listen. A public purchase call validates its arguments and launches
 * this same activity with "appid", "transactionId" and "pid" extras. The new instance checks them
 * in onCreate, sends a payment request, and on a "0000" reply saves the Purchase through
 * DataManager before reporting it. consumeItems removes the stored transactions, joins their
 * product ids into one item-use command and sends it, reporting the result with the Purchase that
 * removeTransactions returned. getRemainTransactions reports whatever DataManager still holds.
 */
package net.zalvovan.m.billing.raven.plugins.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.plugins.onestore.utils.CommandBuilder;
import net.zalvovan.m.billing.raven.plugins.onestore.utils.ConverterFactory;
import net.zalvovan.m.billing.raven.plugins.onestore.utils.ParamsBuilder;
import net.zalvovan.m.billing.raven.plugins.onestore.utils.Response;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONException;

/**
 * The instance the app calls and the activity instance that Android creates from startActivity are
 * different objects, so purchase data crosses between them only through intent extras.
 */
public class onestoreIAP extends Activity implements IIAP {
	// for debugging
	public final static String TAG = "onestore";

	/**
	 * Fetched fresh for each payment or consume request, and exit() is called on it once the send
	 * call returns.
	 */
	private IapPlugin mPlugin;
	/**
	 * Set by consumeItems and passed to every IAP.onConsumeItems call, including those made from
	 * the plugin callback.
	 */
	private Purchase savedPurchase = null;
	/**
	 * These three fields are filled from the extras in checkingIntentData and read later by
	 * makeRequestPayment and the payment callback.
	 */
	private String applicationId;
	private String productId;
	private long transactionId;
	/**
	 * Taken from the "req.id" key of the Bundle that sendPaymentRequest returns; it is only
	 * checked for being non-empty.
	 */
	private String mRequestId;
	private CommandBuilder commandBuilder = new CommandBuilder();

	@Override
	public void consumeItems(Context appcontext, List<Purchase> purchases, OnConsumeItemsListener listener) {
		// The listener is registered before the empty check so that the NO_DATA result reaches
		// this caller.
		IAP.listen(listener);
		if (purchases == null || purchases.size() <= 0) {
			IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.NO_DATA), purchases);
			return;
		}

		// The stored transactions are removed before the command is sent; a null return is
		// reported as EXCEPTION_OCCURE and nothing is sent.
		savedPurchase = DataManager.removeTransactions(appcontext, purchases);
		if (savedPurchase == null) {
			IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), purchases);
			return;
		}

		// The zone here comes from Utility.isDevZone, while the payment path in purchase() reads
		// IAP.getZone.
		String zone = (Utility.isDevZone()) ? "development" : "release";
		mPlugin = IapPlugin.getPlugin(appcontext, zone);
		
		// Product ids are joined with commas, for example ["a","b"] becomes "a,b";
		// makeRequestCommandItemUse splits the string again.
		StringBuffer pidbuf = new StringBuffer();
		for (int i = 0 ; i < purchases.size() ; i++) {
			String pid = purchases.get(i).getProductId();
			
			if (i != 0) {
				pidbuf.append(",");
			}
			
			pidbuf.append(pid);
		}
		
		// The application id comes from savedPurchase, not from the applicationId field, which is
		// unset on this instance.
		requestCommandConsumeItems(makeRequestCommandItemUse(savedPurchase.getApplicationId(), pidbuf.toString()), listener);

		mPlugin.exit();
	}

	@Override
	public String getIapSdkVersion() {
		return "ver15.01.00";
	}

	@Override
	public void getRemainTransactions(Context appcontext, OnGetRemainTransactionsListener listener) {
		IAP.listen(listener);
		// Always reports RESPONSE_OK with whatever DataManager.loadTransactions returns.
		IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), DataManager.loadTransactions(appcontext));
	}

	@Override
	public String getStoreType() {
		// The same value is stored as the store type in each Purchase built by the payment
		// callback.
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "OneStoreIAP onCreate");

		super.onCreate(savedInstanceState);

		// The extras are the ones put by either public purchase method.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			if (true == checkingIntentData(extras)) {
				// purchase() already calls onBackPressed, so returning here keeps the activity
				// from closing twice.
				purchase();				
				return;
			}
			else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			}
		}
		else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
		}

		onBackPressed();
	}

	/**
	 * Copies the extras into the fields even when validation fails. getLong returns 0 for a
	 * missing key, which is why a transaction id of 0 counts as empty.
	 */
	private boolean checkingIntentData(Bundle extras) {
		applicationId = extras.getString("appid");
		transactionId = extras.getLong("transactionId");
		productId = extras.getString("pid");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			return false;
		}
		if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			return false;
		}
		if (productId == null || productId.length() == 0) {
			IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public void purchase(Activity activity, long transactionId, String pid, OnPurchaseListener listener) {
		// Requires a non-zero transactionId and a non-empty pid; otherwise it reports
		// PARAMETER_INVALIDATE and starts no activity.
		IAP.listen(listener);
		IAPResult result = null;
		if (0 == transactionId)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		if (pid == null)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		else if (pid.length() == 0)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

		if (result != null) {
			IAP.onPurchase(result, null);
		}
		else {
			// These extra keys must match the ones read in checkingIntentData.
			Intent it = new Intent(activity, onestoreIAP.class);
			it.putExtra("appid", applicationId);
			it.putExtra("transactionId", transactionId);
			it.putExtra("pid", pid);
			activity.startActivity(it);
		}
	}
	
	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
		// itemInfo is JSON parsed by ItemInfomation; a JSONException is reported as
		// PARAMETER_INVALIDATE.
		IAP.listen(listener);
		ItemInfomation item = null;
		try {
			item = new ItemInfomation(itemInfo);
		}
		catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		
		// An application id already held by this instance wins; the one from the item is used only
		// when the field is empty.
		if (applicationId == null || applicationId.length() <= 0) {
			applicationId = item.getApplicationId();
		}
		// This local variable shadows the productId field, which stays untouched.
		String productId = item.getProductId();
		
		
		IAPResult result = null;
		if ( 0 == transactionId)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		
		if (productId == null || productId.length() == 0)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		
		if (result != null) {
			IAP.onPurchase(result, null);
		}
		else {
			Intent it = new Intent(activity, onestoreIAP.class);
			it.putExtra("appid", applicationId);
			it.putExtra("transactionId", transactionId);
			it.putExtra("pid", productId);
			activity.startActivity(it);
		}
	}

	private void purchase() {
		// Only "dev", in any letter case, selects the development zone; any other value selects
		// release.
		String zone = (IAP.getZone().equalsIgnoreCase("dev")) ? "development" : "release";
		mPlugin = IapPlugin.getPlugin(this, zone);
		// The boolean result is ignored because requestPayment reports its own failures.
		requestPayment();
		mPlugin.exit();
		
		onBackPressed();
	}

	/**
	 * Returns true only when the plugin returns a Bundle with a non-empty "req.id". The purchase
	 * result itself arrives later through the callback.
	 */
	private boolean requestPayment() {
		String request = makeRequestPayment();
		Bundle msg = mPlugin.sendPaymentRequest(request, new IapPlugin.RequestCallback() {
			@Override
			public void onError(String errCode, String errMsg, String detail) {
				StringBuffer buf = new StringBuffer();
				buf.append(errCode).append(" : ").append(errMsg).append(" : ").append(detail);
				// The error text has the form "code : message : detail".
				IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), buf.toString());
				IAP.onPurchase(result, null);
			}

			@Override
			public void onResponse(IapResponse resp) {
				IAPResult result = null;
				// A null or empty response falls through to the report at the end of the method
				// with "Unusual error".
				if (resp == null || resp.getContentLength() <= 0) {
					result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "Unusual error");
				}
				else {
					Response response = ConverterFactory.getConverter().fromJson(resp.getContentToString());
					if (response != null) {
						if (response.result.code.equals("0000")) {
							result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);

							// The server's txid becomes the receipt string. Application id,
							// transaction id and product id come from this activity's fields.
							String receiptStr = String.valueOf(response.result.txid);
							Purchase purchase = new PurchaseImpl(getStoreType(), applicationId, transactionId, productId, receiptStr,
									response.result.product.toString(), response.result.receipt, "");
							
							// The purchase is saved before it is reported, so
							// getRemainTransactions returns it until consumeItems removes it.
							saveTransaction(purchase);
							IAP.onPurchase(result, purchase);
						}
						else {
							result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), response.result.message);
							IAP.onPurchase(result, null);
						}
					}
					else {
						result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "onResponse() invalid response data");
						IAP.onPurchase(result, null);
					}
					
					// Each branch above has already reported, so this return skips the final
					// report.
					return;
				}

				IAP.onPurchase(result, null);
			}
		});

		IAPResult result = null;
		if (msg == null) {
			result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "request failure");
		}
		else {
			mRequestId = msg.getString("req.id");

			if (mRequestId == null || mRequestId.length() == 0) {
				result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "request failure");
			}
			else {
				return true;
			}
		}
		IAP.onPurchase(result, null);
		return false;
	}

	private String makeRequestPayment() {
		ParamsBuilder param = new ParamsBuilder();
		// The app id is trimmed and upper-cased with the default locale, so " ab1 " becomes "AB1".
		param.put("appid", applicationId.trim().toUpperCase(Locale.getDefault()));
		param.put("product_id", productId.toString().trim());
		param.put("product_name", "");
		// The transaction id is sent as a decimal string.
		param.put("tid", transactionId + "");
		param.put("bpinfo", "");
		return param.build();
	}

	private String makeRequestCommandItemUse(String applicationId, String pids) {
		String[] productIds = null;
		if (pids.length() > 0) {
			// The pattern splits on runs of commas, so "a,,b" gives ["a","b"]; an empty string
			// leaves productIds null.
			Pattern pattern = Pattern.compile("[,]+");
			productIds = pattern.split(pids);			
		}
		return commandBuilder.itemUse(applicationId, productIds);
	}

	/**
	 * Follows the same send-then-check-"req.id" pattern as requestPayment, but reports through
	 * onConsumeItems with savedPurchase.
	 */
	private boolean requestCommandConsumeItems(String request, OnConsumeItemsListener listener) {
		Bundle msg = mPlugin.sendCommandRequest(request, new IapPlugin.RequestCallback() {
			@Override
			public void onError(String errCode, String errMsg, String detail) {
				StringBuffer buf = new StringBuffer();
				buf.append(errCode).append(" : ").append(errMsg).append(" : ").append(detail);
				IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), buf.toString());
				IAP.onConsumeItems(result, savedPurchase);
			}

			@Override
			public void onResponse(IapResponse resp) {
				IAPResult result = null;
				if (resp == null || resp.getContentLength() == 0) {
					result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "Unusual error");
				}
				else {
					Response response = ConverterFactory.getConverter().fromJson(resp.getContentToString());
					if (response.result.code.equals("0000")) {
						// A successful consume also carries the server's message.
						result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK.getResponse(), response.result.message);
					}
					else {
						result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), response.result.message);
					}
				}

				IAP.onConsumeItems(result, savedPurchase);
			}
		});

		IAPResult result = null;
		if (msg == null) {
			result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "request failure");
		}
		else {
			String requestId = msg.getString("req.id");
			if (requestId == null || requestId.length() == 0) {
				result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "request failure");
			}
			else {
				return true;
			}
		}
		IAP.onConsumeItems(result, savedPurchase);
		return false;
	}

	private void saveTransaction(Purchase purchase) {
		// Uses the application context, not the activity, for the stored transaction.
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}
}
