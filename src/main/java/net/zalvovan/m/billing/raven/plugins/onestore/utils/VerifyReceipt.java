package net.zalvovan.m.billing.raven.plugins.onestore.utils;

/** The store's answer to a receipt check; the converters fill these fields by name from its JSON. */
public class VerifyReceipt {
    /** 0 is a valid receipt. */
    public int status;
    public String detail;
    public String message;
}
