/*
 * Pairs an integer response code with a message. The enum supplies codes 0 to 8 with default
 * messages, while the int constructor accepts any code and message, so a store's own code can be
 * carried. isSuccess compares only the code.
 */
package net.zalvovan.m.billing.raven.refer;

/** The outcome of a billing call: an IAPResponse code and a message. */
public class IAPResult {
	public enum IAPResponse {
		RESPONSE_OK(0, "Success"),
		PARAMETER_INVALIDATE(1, "Invalid parameter"),
		MARKET_ERROR(2, "Store error"),
		EXCEPTION_OCCURE(3, "Exception occurred"),
		NO_DATA(4, "No data"),
		NO_SUPPORTED_API(5, "Not supported by this store"),
		PURCHASE_CANCELD(6, "Purchase canceled"),
		INITIALIZE_FAIL(7, "Initialization failed"),
		BILL_VERIFY_ERROR(8, "Receipt verification failed");

		private final int response;
		private final String message;

		IAPResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}

		/** The message of a code, or null for an unknown one. */
		public static String getMessage(int response) {
			// Linear scan over the constants: getMessage(8) gives "Receipt verification failed",
			// getMessage(42) gives null.
			for (IAPResponse r : values()) {
				if (r.response == response) {
					return r.message;
				}
			}
			return null;
		}
	}

	private final int response;
	private final String message;

	public IAPResult(IAPResponse response) {
		this(response.getResponse(), response.getMessage());
	}

	public IAPResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		// The message is ignored, so new IAPResult(0, "anything") is a success.
		return response == IAPResponse.RESPONSE_OK.getResponse();
	}
}
