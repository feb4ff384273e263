package net.zalvovan.m.billing.raven;

/** A paid purchase, saved by internal.DataManager until it is consumed. */
public interface Purchase {
	String getStoreType();

	String getApplicationId();

	long getTransactionId();

	String getProductId();

	/** The store's proof of payment (the store's transaction id for onestore). */
	String getReceipt();
}
