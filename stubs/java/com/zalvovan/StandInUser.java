// Stand-in helper for the platform's push and social services: the session check and the signed-in stand-in user they answer for.
package com.zalvovan;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

final class StandInUser {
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
}
