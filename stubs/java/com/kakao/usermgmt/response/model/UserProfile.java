// Stand-in for the Kakao v2 user profile model: the getters that net.zalvovan.Kakao reads.
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private long id;
    private long serviceUserId;
    private String nickname;
    private String profileImagePath;
    private String uuid;

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getUUID() {
        return uuid;
    }
}
