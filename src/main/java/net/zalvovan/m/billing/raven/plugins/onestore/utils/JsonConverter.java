/*
 * Converts between store command objects and JSON using org.json. toJson writes a CommandRequest
 * as a method plus a param object and wraps any JSONException as IllegalArgumentException.
 * fromJson and fromJson2VerifyReceipt go through parse and then read the response or the receipt
 * check field by field, through string.
 */
package net.zalvovan.m.billing.raven.plugins.onestore.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The org.json converter: the same JSON as GsonConverter (null fields left out on writing, absent
 * ones null on reading). Null, empty or malformed input reads as null.
 */
public class JsonConverter implements Converter {

    @Override
    public String toJson(CommandRequest request) {
        try {
            JSONObject param = new JSONObject();
            // putOpt skips null values, so a request with no action gives a param object with no
            // "action" key.
            param.putOpt("appid", request.param.appid);
            param.putOpt("action", request.param.action);
            // product_id is always written, even when appid and action are left out.
            param.put("product_id", new JSONArray(request.param.product_id));
            // Gives, for example,
            // {"method":"request_item_use","param":{"appid":"A","product_id":["p1"]}}, with the
            // key order up to org.json.
            return new JSONObject().putOpt("method", request.method).put("param", param).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Response fromJson(String raw) {
        JSONObject json = parse(raw);
        if (json == null) {
            return null;
        }
        Response response = new Response();
        // A body without a "result" object yields a Response whose result is never assigned.
        JSONObject result = json.optJSONObject("result");
        if (result != null) {
            response.result = new Response.Result();
            response.result.code = string(result, "code");
            response.result.message = string(result, "message");
            response.result.txid = string(result, "txid");
            response.result.receipt = string(result, "receipt");
            // Only a "product" array fills the product list; any other value leaves the list
            // unassigned.
            JSONArray products = result.optJSONArray("product");
            if (products != null) {
                response.result.product = new ArrayList<Response.Product>();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject item = products.optJSONObject(i);
                    Response.Product product = new Response.Product();
                    product.id = string(item, "id");
                    product.name = string(item, "name");
                    response.result.product.add(product);
                }
            }
        }
        return response;
    }

    @Override
    public VerifyReceipt fromJson2VerifyReceipt(String raw) {
        JSONObject json = parse(raw);
        if (json == null) {
            return null;
        }
        VerifyReceipt receipt = new VerifyReceipt();
        // optInt gives 0 when "status" is missing or not numeric, so a missing status reads the
        // same as 0.
        receipt.status = json.optInt("status");
        receipt.detail = string(json, "detail");
        receipt.message = string(json, "message");
        return receipt;
    }

    /**
     * Returns null instead of throwing for null, for "", and for text that is not a JSON object,
     * so callers need only a null check.
     */
    private static JSONObject parse(String raw) {
        if (raw == null || raw.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String string(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null, and both read as null here. A
        // number such as "code": 0 comes back as "0".
        return json.isNull(name) ? null : json.optString(name);
    }
}
