package com.zalvovan.uiview.contents;

/**
 * The customer-support pages; Home is their start.
 */
public class CustomerSupport extends WebViewContents {

	protected CustomerSupport(String command) {
		super("customerSupportUrl", command);
	}

	public static class Home extends CustomerSupport {
		public Home() {
			super("Home");
		}
	}
}
