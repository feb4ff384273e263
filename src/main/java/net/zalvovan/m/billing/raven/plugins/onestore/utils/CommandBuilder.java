package net.zalvovan.m.billing.raven.plugins.onestore.utils;

/** Builds the JSON of the store commands that IapPlugin.sendCommandRequest takes. */
public class CommandBuilder {
    public static final String METHOD_ITEM_USE = "request_item_use";

    /** Uses up (consumes) the given products of the application. */
    public String itemUse(String appid, String[] productIds) {
        return ConverterFactory.getConverter().toJson(
                CommandRequest.makeRequest(METHOD_ITEM_USE, CommandRequest.Parameter.makeParam(appid, productIds)));
    }
}
