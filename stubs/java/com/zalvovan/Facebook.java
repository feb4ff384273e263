// Stand-in for the platform's Facebook channel: the signed-in stand-in user's profile and friends; posts are accepted and invites come back to this device.
package com.zalvovan;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Facebook {
    /** Permissions asked for at sign-in. */
    private static final List<String> PERMISSIONS = new ArrayList<String>();
    /** Pending invite requests by id, with the profile of the player who sent each. */
    private static final Map<String, FacebookProfile> REQUESTS = new LinkedHashMap<String, FacebookProfile>();
    private static int requestCount;

    public static class FacebookProfile {
        private final String playerID;
        private final String facebookID;
        private final String name;

        public FacebookProfile(String playerID, String facebookID, String name) {
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getFacebookID() {
            return facebookID;
        }

        public String getName() {
            return name;
        }
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, FacebookProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<FacebookProfile> profiles);
    }

    public interface InviteFriendsListener {
        void onInvite(Result result, List<String> requestIDs);
    }

    public interface RequestInvitersListener {
        void onReceived(Result result, List<FacebookProfile> profiles);
    }

    public interface DeleteInvitersListener {
        void onDelete(Result result);
    }

    public interface PostPhotoListener {
        void onPost(Result result);
    }

    public interface PostStatusUpdateListener {
        void onPost(Result result);
    }

    public static void addPermissions(List<String> permissions) {
        PERMISSIONS.addAll(permissions);
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Result failure = StandInUser.check();
        FacebookProfile profile = failure == null ? myProfile() : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), profile));
    }

    public static void requestFriends(RequestFriendsListener listener) {
        Result failure = StandInUser.check();
        List<FacebookProfile> friends = failure == null ? StandInUser.friends("facebook_friends", "friends",
                friend -> new FacebookProfile(friend.optString("playerID", null), friend.optString("facebookID", null), friend.optString("name", null))) : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), friends));
    }

    /** The stand-in has one user on this device, so its invite requests come back to it as inviters. */
    public static void inviteFriends(String filters, String message, InviteFriendsListener listener) {
        Result failure = StandInUser.check();
        List<String> requestIDs = new ArrayList<String>();
        if (failure == null) {
            String requestID = myProfile().getFacebookID() + "_" + (++requestCount);
            REQUESTS.put(requestID, myProfile());
            requestIDs.add(requestID);
        }
        StandInUser.post(() -> listener.onInvite(StandInUser.or(failure), requestIDs));
    }

    public static void requestInviters(RequestInvitersListener listener) {
        Result failure = StandInUser.check();
        List<FacebookProfile> inviters = failure == null ? new ArrayList<FacebookProfile>(REQUESTS.values()) : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), inviters));
    }

    public static void deleteInviters(List<String> requestIDs, DeleteInvitersListener listener) {
        Result failure = StandInUser.check();
        if (failure == null) {
            REQUESTS.keySet().removeAll(requestIDs);
        }
        StandInUser.post(() -> listener.onDelete(StandInUser.or(failure)));
    }

    public static void postPhoto(String message, Bitmap bitmap, PostPhotoListener listener) {
        Result failure = StandInUser.check();
        Result result = failure == null && bitmap == null ? new Result(196610, "Bitmap is null. Check your parameter.") : StandInUser.or(failure);
        StandInUser.post(() -> listener.onPost(result));
    }

    public static void postStatusUpdate(String link, String picture, String name, String caption, String description, Map<String, String> actions, PostStatusUpdateListener listener) {
        postStatusUpdate(link, listener);
    }

    public static void postStatusUpdate(String link, String picture, String name, String caption, String description, String actionLink, PostStatusUpdateListener listener) {
        postStatusUpdate(link, listener);
    }

    private static void postStatusUpdate(String link, PostStatusUpdateListener listener) {
        Result failure = StandInUser.check();
        Result result = failure == null && (link == null || link.isEmpty()) ? new Result(196610, "link is empty") : StandInUser.or(failure);
        StandInUser.post(() -> listener.onPost(result));
    }

    private static FacebookProfile myProfile() {
        return new FacebookProfile(StandInUser.playerID(), "fb" + StandInUser.playerID(), StandInUser.nickname());
    }
}
