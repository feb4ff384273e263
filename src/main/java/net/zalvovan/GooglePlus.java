/*
 * Bridges callers to com.zalvovan.GooglePlus. Each request passes the delegate an anonymous
 * listener. When the delegate calls back, that listener wraps the delegate's Result and profiles
 * in this package's Result and GooglePlusProfile types and forwards them to the caller's listener,
 * or drops them if the caller's listener is null. The plus-scope flag is kept both in a local
 * static field and in the delegate. The connection hint and the API client are returned straight
 * from the delegate.
 */
package net.zalvovan;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only wrapper that delegates to com.zalvovan.GooglePlus and converts its profiles and
 * results into this package's types.
 */
public abstract class GooglePlus {
    /**
     * Public and mutable: assigning it directly changes what getAddPlusScope returns without
     * calling the delegate, so only setAddPlusScope keeps the two copies in step.
     */
    public static boolean ADD_PLUS_SCOPE = false;

    private static final String TAG = "GooglePlus";

    public static class GooglePlusProfile {
        /**
         * No constructor or setter assigns gender, so getGender returns OTHER for every instance.
         */
        private Profile.Gender gender = Profile.Gender.OTHER;
        private String playerID;
        private String googlePlusID;
        private String nickname;
        private String profileImageURL;

        public GooglePlusProfile() {
        }

        /**
         * A null source leaves all four strings null but still yields an object, so
         * requestMyProfile never hands its listener a null profile.
         */
        public GooglePlusProfile(com.zalvovan.GooglePlus.GooglePlusProfile profile) {
            if (profile == null) {
                return;
            }

            googlePlusID = profile.getGooglePlusID();
            nickname = profile.getNickname();
            profileImageURL = profile.getProfileImageURL();
            playerID = profile.getPlayerID();
        }

        /**
         * The player's id goes into googlePlusID while playerID stays null. The player is
         * dereferenced without a check, so it must not be null.
         */
        public GooglePlusProfile(Player player) {
            googlePlusID = player.getPlayerId();
            nickname = player.getDisplayName();
            profileImageURL = player.getIconImageUrl();
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setGooglePlusID(String googlePlusID) {
            this.googlePlusID = googlePlusID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public Profile.Gender getGender() {
            return gender;
        }

        /**
         * Gender is not included in this text.
         */
        public String toString() {
            return new StringBuffer().append("GooglePlusProfile").append("{")
                    .append("playerID=").append(playerID).append(",")
                    .append("googlePlusID=").append(googlePlusID).append(",")
                    .append("nickname=").append(nickname).append(",")
                    .append("profileImageURL=").append(profileImageURL)
                    .append("}").toString();
        }
    }

    public static interface RequestMyProfileListener {
        public void onReceived(Result result, GooglePlusProfile profile);
    }

    public static interface RequestFriendsListener {
        public void onReceived(Result result, List<GooglePlusProfile> profiles, List<GooglePlusProfile> otherProfiles);
    }

    public static void setAddPlusScope(boolean addPlusScope) {
        // The local copy is set before delegating. The getter reads only this copy, so a change
        // made directly on com.zalvovan.GooglePlus is not seen here.
        ADD_PLUS_SCOPE = addPlusScope;
        com.zalvovan.GooglePlus.setAddPlusScope(addPlusScope);
    }

    public static boolean getAddPlusScope() {
        return ADD_PLUS_SCOPE;
    }

    /**
     * The null check runs only when the callback fires, so a null listener still starts the
     * delegate's request and the result is simply discarded.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        com.zalvovan.GooglePlus.requestMyProfile(new com.zalvovan.GooglePlus.RequestMyProfileListener() {
            public void onReceived(com.zalvovan.Result result, com.zalvovan.GooglePlus.GooglePlusProfile profile) {
                if (listener != null) {
                    listener.onReceived(new Result(result), new GooglePlusProfile(profile));
                }
            }
        });
    }

    public static void requestFriends(final RequestFriendsListener listener) {
        com.zalvovan.GooglePlus.requestFriends(new com.zalvovan.GooglePlus.RequestFriendsListener() {
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.GooglePlus.GooglePlusProfile> profiles, List<com.zalvovan.GooglePlus.GooglePlusProfile> otherProfiles) {
                if (listener != null) {
                    // Both lists are built before the null checks, so the caller gets empty lists
                    // rather than null when the delegate passes null. For example, a null profiles
                    // argument and two other profiles arrive as a size-0 list and a size-2 list.
                    List<GooglePlus.GooglePlusProfile> profileList = new ArrayList<GooglePlus.GooglePlusProfile>();
                    List<GooglePlus.GooglePlusProfile> otherProfileList = new ArrayList<GooglePlus.GooglePlusProfile>();

                    if (profiles != null) {
                        // One new wrapper per element, in the delegate's order. The delegate's
                        // objects are not reused, so later setter calls on a wrapper do not touch
                        // them.
                        for (com.zalvovan.GooglePlus.GooglePlusProfile profile : profiles) {
                            profileList.add(new GooglePlus.GooglePlusProfile(profile));
                        }
                    }
                    if (otherProfiles != null) {
                        for (com.zalvovan.GooglePlus.GooglePlusProfile profile : otherProfiles) {
                            otherProfileList.add(new GooglePlus.GooglePlusProfile(profile));
                        }
                    }

                    // Both lists are fresh, so the caller may modify them without affecting the
                    // lists the delegate passed in.
                    listener.onReceived(new Result(result), profileList,
                            otherProfileList);
                }
            }
        });
    }

    /**
     * Nothing is cached here; each call asks the delegate again.
     */
    public static Bundle getConnectionHint() {
        return com.zalvovan.GooglePlus.getConnectionHint();
    }

    public static GoogleApiClient getGoogleAPIClient() {
        return com.zalvovan.GooglePlus.getGoogleAPIClient();
    }
}
