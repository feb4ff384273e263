// Stand-in for the Kakao v2 friend model: the getters that net.zalvovan.Kakao reads.
package com.kakao.friends.response.model;

public class FriendInfo {
    /**
     * Nothing sets these fields, so every getter gives 0, null or false, unlike the Kakao SDK,
     * which fills them from the friends reply.
     */
    private long id;
    private long serviceUserId;
    private String profileNickname;
    private String profileThumbnailImage;
    private String uuid;
    private boolean allowedMsg;

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean isAllowedMsg() {
        return allowedMsg;
    }
}
