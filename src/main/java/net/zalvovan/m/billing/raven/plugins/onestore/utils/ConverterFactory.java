package net.zalvovan.m.billing.raven.plugins.onestore.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared Converter per key, built once when the class loads.
 */
public final class ConverterFactory {
    public static final String GSON = "gson";

    public static final String JSON_SIMPLE = "json";

    /**
     * This map is read-only after static init, and getConverter(String) returns null for any
     * unknown key.
     */
    private static final Map<String, Converter> converterMap;

    static {
        Map<String, Converter> tempMap = new HashMap<String, Converter>();
        tempMap.put(GSON, new GsonConverter());
        tempMap.put(JSON_SIMPLE, new JsonConverter());

        converterMap = Collections.unmodifiableMap(tempMap);
    }

    public static Converter getConverter() {
        // With no key given, the Gson-backed converter is returned.
        return getConverter(GSON);
    }

    public static Converter getConverter(String type) {
        return converterMap.get(type);
    }
}
