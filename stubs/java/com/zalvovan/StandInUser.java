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

    static Result success() {
        return new Result(0, "Success");
    }

    static String playerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    static String nickname() {
        return "Player " + playerID();
    }

    static Context context() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context != null ? context : ActivityManager.getInstance().getActivity();
    }
}
