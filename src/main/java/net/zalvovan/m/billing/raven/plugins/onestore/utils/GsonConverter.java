/*
 * Implements Converter with Gson, mapping JSON fields onto Response and VerifyReceipt by field
 * name.
 */
package net.zalvovan.m.billing.raven.plugins.onestore.utils;

import com.google.gson.Gson;

public class GsonConverter implements Converter {
    /**
     * One Gson instance is reused for every call on this converter.
     */
    private final Gson mGson = new Gson();

    @Override
    public String toJson(CommandRequest request) {
        return mGson.toJson(request);
    }

    @Override
    public Response fromJson(String raw) {
        return mGson.fromJson(raw, Response.class);
    }
    
    @Override
    public VerifyReceipt fromJson2VerifyReceipt(String raw) {
    	return mGson.fromJson(raw, VerifyReceipt.class);
    }
}
