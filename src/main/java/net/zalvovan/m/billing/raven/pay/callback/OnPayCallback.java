/*
 * Receives the outcome that PayTransaction reports for a pay or remain flow.
 */
package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPayCallback {
	/** response is result.getResponse(). */
	void onPay(IAPResult result, int response, String message);
}
