package com.zalvovan.uiview.contents;

/**
 * The coupon page: the player enters a code, and the page follows the reward or the failure link.
 */
public class Coupon extends WebViewContents {

	public Coupon() {
		super("couponUrl", null);
	}
}
