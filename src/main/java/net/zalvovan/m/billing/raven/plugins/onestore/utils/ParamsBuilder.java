/*
 * Collects key/value pairs in insertion order and joins them into one query-style string,
 * URL-encoding only the values as UTF-8. put calls chain, and build can be called repeatedly, each
 * time reading the map as it stands.
 */
package net.zalvovan.m.billing.raven.plugins.onestore.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a payment request for IapPlugin.sendPaymentRequest: "key=value" pairs joined by "&", values URL-encoded. */
public class ParamsBuilder {
    /**
     * Insertion order is kept; putting an existing key again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        StringBuilder buf = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (buf.length() > 0) {
                    buf.append('&');
                }
                // Keys go in as they are, while a value "a b" becomes "a+b", so two pairs give
                // "k=a+b&n=1".
                buf.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return buf.toString();
    }
}
