/*
 * Converts command requests to JSON and parses store responses and receipts from JSON.
 */
package net.zalvovan.m.billing.raven.plugins.onestore.utils;

public interface Converter {
    String toJson(CommandRequest request);

    Response fromJson(String raw);
    
    VerifyReceipt fromJson2VerifyReceipt(String raw);
}
