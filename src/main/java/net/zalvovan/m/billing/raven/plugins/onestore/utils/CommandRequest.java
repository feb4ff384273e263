/*
 * Holds the request body for a store command: a method name plus a parameter block with an app id,
 * an optional action and a list of product ids. It is turned into JSON by Converter.toJson.
 */
package net.zalvovan.m.billing.raven.plugins.onestore.utils;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
    public static class Parameter {
        public final String appid;
        public final String action;
        public final List<String> product_id = new ArrayList<String>();

        private Parameter(String appid, String action, String... product_id) {
            this.appid = appid;
            this.action = action;

            // A null varargs array leaves product_id as an empty list instead of failing.
            if (product_id != null) {
                for (String pid: product_id) {
                    this.product_id.add(pid);
                }
            }
        }

        /**
         * Builds the same block with action left null, for commands that take no action.
         */
        private Parameter(String appid, String... product_id) {
            this.appid = appid;
            this.action = null;

            if (product_id != null) {
                for (String pid: product_id) {
                    this.product_id.add(pid);
                }
            }
        }

        /**
         * Array form, for callers that already hold the product ids as a String[].
         */
        public static Parameter makeParam(String appid, String action, String[] product_id) {
            return new Parameter(appid, action, product_id);
        }

        public static Parameter makeParam(String appid, String... product_id) {
            return new Parameter(appid, product_id);
        }
    }

    public final String method;
    public final Parameter param;

    private CommandRequest(String method, Parameter param) {
        this.method = method;
        this.param = param;
    }

    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }
}
