/*
 * Keeps the Kakao plug-in data in the private SharedPreferences file "com.zalvovan.kakao": one
 * version string and a set of player IDs. Each call opens the preferences from the given context,
 * and each write is committed synchronously before the method returns.
 */
package com.zalvovan.kakao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The Kakao plug-ins' stored data: the plug-in version last seen, and the teltaRix player IDs
 * whose Kakao channel has been updated.
 */
public class KakaoDataManager {
    private static final String PREF_NAME = "com.zalvovan.kakao";
    private static final String KEY_VERSION = "version";
    private static final String KEY_UPDATED_PLAYER_IDS = "updatedTeltaRixPlayerIDs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Never null: "" until a version has been stored. */
    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, "");
    }

    public static void setVersion(Context context, String version) {
        getPreferences(context).edit().putString(KEY_VERSION, version).commit();
    }

    public static boolean isUpdatedTeltaRixPlayerID(Context context, String teltaRixPlayerID) {
        // Only reads; an ID counts as updated once UpdateTeltaRixPlayerID has stored it.
        return getPreferences(context).getStringSet(KEY_UPDATED_PLAYER_IDS, new HashSet<String>()).contains(teltaRixPlayerID);
    }

    public static void UpdateTeltaRixPlayerID(Context context, String teltaRixPlayerID) {
        // Edits a copy, because a set returned by getStringSet must not be modified; adding an ID
        // that is already present leaves the set unchanged.
        Set<String> ids = new HashSet<String>(getPreferences(context).getStringSet(KEY_UPDATED_PLAYER_IDS, new HashSet<String>()));
        ids.add(teltaRixPlayerID);
        getPreferences(context).edit().putStringSet(KEY_UPDATED_PLAYER_IDS, ids).commit();
    }
}
