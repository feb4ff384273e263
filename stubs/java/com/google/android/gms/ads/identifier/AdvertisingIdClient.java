// Stand-in for Google Play services' advertising-ID client: a random ID for this device, kept in the app's preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String STATE = "com.google.android.gms.ads.identifier.standin";

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences state = context.getSharedPreferences(STATE, Context.MODE_PRIVATE);
        String id = state.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            state.edit().putString("id", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
