package net.zalvovan.m.billing.raven.helper;

/** What a WvHelper reports about its pages. */
public interface WvHelperListener {
	enum WvHelperResponse {
		OK,
		PAGE_ERROR;

		public int getResponse() {
			return ordinal();
		}

		public String getMessage() {
			return name();
		}
	}

	void onInitialize(WvHelperResponse status, String message);

	void onPaymentError(WvHelperResponse status, String errorMessage);

	/** A page has finished loading. */
	void onPaymentFinish(WvHelperResponse status, String redirectUrl);

	void onPaymentComplete(WvHelperResponse status, String location);
}
