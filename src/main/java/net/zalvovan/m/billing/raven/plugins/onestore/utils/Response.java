package net.zalvovan.m.billing.raven.plugins.onestore.utils;

import java.util.List;

/** A store reply; the converters fill these fields by name from its JSON. */
public class Response {
    public Result result;

    public static class Result {
        /** "0000" is success. */
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public String name;

        @Override
        public String toString() {
            return id + ":" + name;
        }
    }
}
