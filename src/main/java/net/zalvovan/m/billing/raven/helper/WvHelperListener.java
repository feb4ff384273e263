package net.zalvovan.m.billing.raven.helper;

/** What a WvHelper reports about its pages. */
public interface WvHelperListener {
	enum WvHelperResponse {
		OK(0, "OK"),
		PAGE_ERROR(1, "Page load error");

		private final int response;
		private final String message;

		WvHelperResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}
	}

	void onInitialize(WvHelperResponse status, String message);

	void onPaymentError(WvHelperResponse status, String errorMessage);

	/** A page has finished loading. */
	void onPaymentFinish(WvHelperResponse status, String redirectUrl);

	void onPaymentComplete(WvHelperResponse status, String location);
}
