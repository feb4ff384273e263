/*
 * An immutable purchase record that DataManager stores. The Purchase getters expose five of its
 * fields. itemInfo, signature and token have no getters, but Gson writes every non-transient
 * field, so all three are saved with the rest and restored when a saved transaction is read back
 * as a PurchaseImpl.
 */
package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;

public class PurchaseImpl implements Purchase {
	private final String storeType;
	private final String applicationId;
	private final long transactionId;
	private final String productId;
	private final String receipt;
	private final String itemInfo;
	private final String signature;
	private final String token;

	public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String receipt,
			String itemInfo, String signature, String token) {
		this.storeType = storeType;
		this.applicationId = applicationId;
		this.transactionId = transactionId;
		this.productId = productId;
		this.receipt = receipt;
		this.itemInfo = itemInfo;
		this.signature = signature;
		this.token = token;
	}

	@Override
	public String getStoreType() {
		return storeType;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public long getTransactionId() {
		return transactionId;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public String getReceipt() {
		return receipt;
	}
}
