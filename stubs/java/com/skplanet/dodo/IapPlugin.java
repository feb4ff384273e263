// Stand-in for the onestore IAP SDK (com.skplanet.dodo.IapPlugin): a local store that answers unpaid; only a test may set paid.
package com.skplanet.dodo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payments are answered at once through the callback. Unpaid, a payment fails; paid (tests only),
 * it succeeds and the product is owned until an item-use command uses it up.
 */
public class IapPlugin {
    /** Set by tests alone; the program never sets it. */
    public static boolean paid = false;

    private static final List<String> owned = new ArrayList<String>();
    private static int lastId = 0;

    public interface RequestCallback {
        void onError(String errCode, String errMsg, String detail);

        void onResponse(IapResponse resp);
    }

    private final String zone;

    private IapPlugin(String zone) {
        this.zone = zone;
    }

    /**
     * Unlike the onestore SDK, which works through the store app, this stub ignores the context
     * and connects to nothing; the zone string only shows up in the unpaid reply's message.
     */
    public static IapPlugin getPlugin(Context context, String zone) {
        return new IapPlugin(zone);
    }

    /** request: "appid=..&product_id=..&tid=.." (URL-encoded values). */
    public Bundle sendPaymentRequest(String request, RequestCallback callback) {
        Uri params = Uri.parse("?" + request);
        String appid = params.getQueryParameter("appid");
        String pid = params.getQueryParameter("product_id");
        if (appid == null || pid == null || params.getQueryParameter("tid") == null) {
            callback.onError("9001", "invalid request", request);
            return null;
        }
        String reqId = nextId("REQ");
        if (!paid) {
            callback.onResponse(reply("9100", "payment not completed (" + zone + " store stand-in: unpaid)", null, null, pid));
            return requestId(reqId);
        }
        String txid = nextId("TX");
        synchronized (owned) {
            owned.add(key(appid, pid));
        }
        callback.onResponse(reply("0000", "payment completed", txid, appid + "|" + pid + "|" + txid, pid));
        return requestId(reqId);
    }

    /** request: {"method":"request_item_use","param":{"appid":..,"product_id":[..]}}. */
    public Bundle sendCommandRequest(String request, RequestCallback callback) {
        try {
            JSONObject command = new JSONObject(request);
            JSONObject param = command.getJSONObject("param");
            JSONArray pids = param.getJSONArray("product_id");
            if (!"request_item_use".equals(command.getString("method")) || pids.length() == 0) {
                callback.onError("9002", "unsupported command", request);
                return null;
            }
            synchronized (owned) {
                for (int i = 0; i < pids.length(); i++) {
                    if (!owned.contains(key(param.getString("appid"), pids.getString(i)))) {
                        callback.onResponse(reply("9200", "not purchased: " + pids.getString(i), null, null, null));
                        return requestId(nextId("REQ"));
                    }
                }
                for (int i = 0; i < pids.length(); i++) {
                    owned.remove(key(param.getString("appid"), pids.getString(i)));
                }
            }
            callback.onResponse(reply("0000", "items used", null, null, null));
            return requestId(nextId("REQ"));
        } catch (JSONException e) {
            callback.onError("9001", "invalid request", e.getMessage());
            return null;
        }
    }

    /**
     * Empty in this stub, so nothing is released, while the onestore SDK's exit is called to end
     * the plugin's use of the store once the app is done with it.
     */
    public void exit() {
    }

    private static String key(String appid, String pid) {
        return appid.toUpperCase(Locale.ROOT) + "/" + pid;
    }

    private static synchronized String nextId(String prefix) {
        return prefix + (++lastId);
    }

    private static Bundle requestId(String id) {
        Bundle msg = new Bundle();
        msg.putString("req.id", id);
        return msg;
    }

    private static IapResponse reply(String code, String message, String txid, String receipt, String pid) {
        try {
            JSONObject result = new JSONObject().put("code", code).put("message", message)
                    .putOpt("txid", txid).putOpt("receipt", receipt);
            if (txid != null) {
                result.put("product", new JSONArray().put(new JSONObject().put("id", pid).put("name", pid)));
            }
            return new IapResponse(new JSONObject().put("result", result).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
