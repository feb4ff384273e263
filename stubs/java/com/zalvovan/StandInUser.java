// Stand-in helper for the platform's push and social services: the session check, the signed-in stand-in user they answer for, and its friends from the app's preferences.
package com.zalvovan;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StandInUser {
    /** The app's preferences file where the social stand-ins keep the stand-in user's friends, one key per service. */
    static final String STATE = "com.zalvovan.standin";

    private StandInUser() {
    }

    /** The failure to answer with, or null when a session exists and a player is signed in. */
    static Result check() {
        if (Session.getInstance() == null) {
            return new Result(196610, "Activity is null");
        }
        if (TextUtils.isEmpty(playerID())) {
            return new Result(196609, "Not signed in");
        }
        return null;
    }

    /** The failure, or success when there is none. */
    static Result or(Result failure) {
        return failure != null ? failure : new Result(0, "Success");
    }

    /** Calls a listener back on the activity's UI thread (at once when already on it), as the session does. */
    static void post(Runnable answer) {
        SessionImpl.post(answer);
    }

    static String playerID() {
        return Session.getInstance().getPlayerID();
    }

    static String nickname() {
        return "Player " + playerID();
    }

    static Context context() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context != null ? context : ActivityManager.getInstance().getActivity();
    }

    /** The array "list" of the JSON object at "key" in STATE, each entry made into a profile; empty when none is written. */
    static <T> List<T> friends(String key, String list, Function<JSONObject, T> profile) {
        List<T> friends = new ArrayList<T>();
        try {
            JSONArray array = new JSONObject(context().getSharedPreferences(STATE, Context.MODE_PRIVATE).getString(key, "{}")).optJSONArray(list);
            for (int i = 0; null != array && i < array.length(); i++) {
                friends.add(profile.apply(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            friends.clear();
        }
        return friends;
    }
}
