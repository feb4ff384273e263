package net.zalvovan;

import android.graphics.Bitmap;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The primary class to deal with Kakao API provided by Zalvovan.
 */
public class Kakao {

	/**
	 * Log tag.
	 */
	private static final String TAG = "Kakao";
	
	/**
	 * The base listener interface for receiving responses.
	 */
	public interface ResponseListener {
		
	}
	

    /**
     * The listener interface for receiving response of requestMyProfile operation.
     */
	public interface RequestMyProfileListener {
        /**
         * Invoked when KakaoTalk profile is returned.
         * @param   result the result of the operation
         * @param   profile the KakaoTalk profile
         */
		void onReceived(Result result, KakaoProfile profile);
	}

    /**
     * The listener interface for receiving response of requestFriends operation.
     */
	public interface RequestFriendsListener {
        /**
         * Invoked when KakaoTalk friends are returned.
         * @param   result the result of the operation
         * @param   friends the list of KakaoTalk friend
         * @param   invitableFriends the list of KakaoTalk invitable friend
         */
		void onReceived(Result result, List<KakaoProfile> friends, List<KakaoProfile> invitableFriends);
	}

    /**
     * The listener interface for receiving an Inviter.
     */
    public interface  RequestInviterListener extends ResponseListener {

        /**
         * Invoked when Inviter is returned.
         * @param   result the result of the operation
         * @param   inviter the inviter information
         */
        void onReceived(Result result, Inviter inviter);
    }

    /**
     * The listener interface for receiving accepted invitees.
     */
    public interface RequestAcceptedInviteesListener extends ResponseListener {
        /**
         * Invoked when the list of Invitee is returned.
         * @param   result the result of the operation
         * @param   invitees the list of Invitee
         */
        void onReceived(Result result, List<Invitee> invitees);
    }

    /**
     * The listener interface for receiving the invitation event list.
     */
    public interface RequestInvitationEventListListener extends ResponseListener {
        /**
         * Invoked when the invitation event list is returned.
         * @param   result the result of the operation
         * @param   invitationSender the Invitation
         * @param   invitationEvents the list of InvitationEvent
         */
        void onReceived(Result result, InvitationSender invitationSender, List<InvitationEvent> invitationEvents);
    }

	/**
	 * The listener interface for receiving response sendMessage operation.
	 */
	public interface SendMessageListener extends ResponseListener {

		/**
		 * Invoked when KakaoTalk related information is sent.
		 * @param result the result of the operation
		 */
		void onSend(Result result);
	}

	/**
	 * The listener interface for receiving response postStory operation.
	 */
	public interface PostStoryListener extends ResponseListener {
		
		/**
		 * Invoked when KakaoStory related information is posted.
		 * @param result the result of the operation
		 */
		void onPost(Result result);
	}

	/**
	 * The listener interface for receiving response unregister operation.
	 */
	public interface UnregisterListener extends ResponseListener {
		
		/**
		 * Invoked when user is unregistered or failed to unregister user from vendor server.
		 * @param result the result of the operation
		 */
		void onUnregister(Result result);
	}

	/**
	 * Gets the current user's profile information.
	 * @param	listener
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
        // Forwards to the vendor call and converts its reply into this package's types. A null
        // listener still starts the request, but the reply is then dropped.
        com.zalvovan.Kakao.requestMyProfile(new com.zalvovan.Kakao.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.Kakao.KakaoProfile kakaoProfile) {
                if (null != listener) {
                    // A null vendor profile is passed on as null rather than wrapped. The copy
                    // constructor reads every field of its argument and would throw on null.
                    if (null == kakaoProfile) {
                        listener.onReceived(new Result(result), null);
                    } else {
                        listener.onReceived(new Result(result), new KakaoProfile(kakaoProfile));
                    }
                }
            }
        });
	}

	/**
	 * Get friends list of current user.
	 * @param	listener
	 */
	public static void requestFriends(final RequestFriendsListener listener) {
        // Forwards to the vendor call. Each reply entry is converted into this package's
        // KakaoProfile through the copy constructor.
        com.zalvovan.Kakao.requestFriends(new com.zalvovan.Kakao.RequestFriendsListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Kakao.KakaoProfile> friends,
                                   List<com.zalvovan.Kakao.KakaoProfile> invitableFriends) {
                if (null != listener) {
                    // Both lists handed to the listener are always new, non-null lists. A null
                    // list from the vendor becomes an empty one, so listeners need no null check.
                    // A null entry inside a vendor list would make the copy constructor throw.
                    List<KakaoProfile> outFriends = new ArrayList<KakaoProfile>();
                    if (null != friends) {
                        for (com.zalvovan.Kakao.KakaoProfile friend : friends) {
                            outFriends.add(new KakaoProfile(friend));
                        }
                    }

                    List<KakaoProfile> outInvitableFriends = new ArrayList<KakaoProfile>();
                    if (null != invitableFriends) {
                        for (com.zalvovan.Kakao.KakaoProfile invitableFriend : invitableFriends) {
                            outInvitableFriends.add(new KakaoProfile(invitableFriend));
                        }
                    }

                    // Friends and invitable friends keep the order the vendor gave them.
                    listener.onReceived(new Result(result), outFriends, outInvitableFriends);
                }
            }
        });
	}

	/**
	 * Send message to specified user.
	 * @param profile a reference of {@link KakaoProfile}.
	 * @param text the text KakaoTalk message contains.
	 * @param executeUrl url for corresponding device.
	 * @param unused 
	 * @param listener
	 */
	public static void sendMessage(KakaoProfile profile, String text, String executeUrl, Map<String, String> unused, final SendMessageListener listener) {
        // Converts the vendor result before it reaches the caller. With a null listener the reply
        // is dropped.
        com.zalvovan.Kakao.SendMessageListener internalListener = new com.zalvovan.Kakao.SendMessageListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                if (null != listener) {
                    listener.onSend(new Result(result));
                }
            }
        };

        // Only the KakaoTalk ID of the caller's profile goes into the fresh vendor profile.
        // Nickname, image, player ID and the other fields are not sent. profile must not be null,
        // or this line throws before anything is sent.
        com.zalvovan.Kakao.KakaoProfile inProfile = new com.zalvovan.Kakao.KakaoProfile();
        inProfile.setKakaoID(profile.getKakaoID());

        // With the second implementation present, the FriendInfo is copied as well. setFriendInfo
        // is looked up by reflection. If the vendor profile has no such method, the exception is
        // only printed and the message goes out with the ID alone.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Method methodSetFriendInfo = inProfile.getClass().getMethod("setFriendInfo", FriendInfo.class);
                methodSetFriendInfo.invoke(inProfile, profile.getFriendInfo());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // The first implementation wins when both are present, and then the second branch never
        // runs. Its sendMessage takes executeUrl; the second one's does not. If neither
        // implementation is present, nothing is sent and the listener is never called.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            try {
                Class<?> kakaoClass = Class.forName("com.zalvovan.Kakao");
                // getDeclaredMethod matches the exact parameter list. A signature change on the
                // vendor side therefore shows up only as a printed NoSuchMethodException at run
                // time, not as a build error.
                Method method = kakaoClass.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class,
                                                    String.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                // A null receiver is passed because the vendor sendMessage is static. Any failure
                // below is only printed and the listener gets no reply, so callers cannot count on
                // a callback.
                method.invoke(null, inProfile, text, executeUrl, unused, internalListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Class<?> kakaoClass = Class.forName("com.zalvovan.Kakao");
                // executeUrl is dropped here, because this overload has no parameter for it. The
                // map and listener are passed on unchanged.
                Method method = kakaoClass.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class,
                                                    String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                method.invoke(null, inProfile, text, unused, internalListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Send message and image to specified user.
	 * @param profile a reference of {@link KakaoProfile}.
	 * @param text the text KakaoTalk message contains.
	 * @param image image to send with the message.
	 * @param executeUrl url for corresponding device.
	 * @param unused 
	 * @param listener
	 */
	public static void sendMessage(KakaoProfile profile, String text, Bitmap image, String executeUrl, Map<String, String> unused, final SendMessageListener listener) {
        // Same wrapping as the text-only overload: the vendor result is converted, and a null
        // listener drops the reply.
        com.zalvovan.Kakao.SendMessageListener internalListener = new com.zalvovan.Kakao.SendMessageListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                if (null != listener) {
                    listener.onSend(new Result(result));
                }
            }
        };

        // As in the text-only overload, only the KakaoTalk ID is carried over, and profile must
        // not be null.
        com.zalvovan.Kakao.KakaoProfile inProfile = new com.zalvovan.Kakao.KakaoProfile();
        inProfile.setKakaoID(profile.getKakaoID());

        // The FriendInfo is copied by reflection under the second implementation. A missing setter
        // is only printed.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Method methodSetFriendInfo = inProfile.getClass().getMethod("setFriendInfo", FriendInfo.class);
                methodSetFriendInfo.invoke(inProfile, profile.getFriendInfo());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        
        // The dispatch order matches the text-only overload, with the image placed right after the
        // text. The first implementation wins when both are present. With neither present, nothing
        // is sent and no reply follows.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            try {
                Class<?> kakaoClass = Class.forName("com.zalvovan.Kakao");
                Method method = kakaoClass.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class,
                                                    String.class, Bitmap.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                // A reflection failure is only printed; the listener then gets no reply.
                method.invoke(null, inProfile, text, image, executeUrl, unused, internalListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Class<?> kakaoClass = Class.forName("com.zalvovan.Kakao");
                // The second implementation's signature has the Bitmap but no executeUrl, so
                // executeUrl is not forwarded.
                Method method = kakaoClass.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class,
                                                    String.class, Bitmap.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                method.invoke(null, inProfile, text, image, unused, internalListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Post image to KakaoStory.
	 * @param image image to upload.
	 * @param text description of image
	 * @param executeUrl url for corresponding device.
	 * @param listener
	 */
	public static void postStory(Bitmap image, String text, String executeUrl, final PostStoryListener listener) {
        // Converts the vendor result for the caller; a null listener drops the reply.
        com.zalvovan.Kakao.PostStoryListener internalListener = new com.zalvovan.Kakao.PostStoryListener() {
            @Override
            public void onPost(com.zalvovan.Result result) {
                if (null != listener) {
                    listener.onPost(new Result(result));
                }
            }
        };

        // Image stories are forwarded only with the first implementation. Otherwise the listener
        // at once gets code 196611 with "Not Supported API". With a null listener the call then
        // does nothing at all.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            try {
                Class<?> kakaoClass = Class.forName("com.zalvovan.Kakao");
                Method method = kakaoClass.getDeclaredMethod("postStory", Bitmap.class,
                                                    String.class, String.class,
                                                    com.zalvovan.Kakao.PostStoryListener.class);
                // A null receiver calls the static vendor method. A reflection failure is only
                // printed, and the listener gets no reply in that case.
                method.invoke(null, image, text, executeUrl, internalListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (null != listener) {
            listener.onPost(
                            new Result(196611, "Not Supported API"));
        }
	}

	/**
	 * Post text to KakaoStory.
	 * @param text text to post
	 * @param executeUrl url for corresponding device.
	 * @param listener
	 */
	public static void postStory(String text, String executeUrl, final PostStoryListener listener) {
        // Converts the vendor result for the caller; a null listener drops the reply.
        com.zalvovan.Kakao.PostStoryListener internalListener = new com.zalvovan.Kakao.PostStoryListener() {
            @Override
            public void onPost(com.zalvovan.Result result) {
                if (null != listener) {
                    listener.onPost(new Result(result));
                }
            }
        };

        // Text-only stories are the reverse of image stories: they need the second implementation.
        // Without it the listener gets the same 196611 "Not Supported API" result.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Class<?> kakaoClass = Class.forName("com.zalvovan.Kakao");
                Method method = kakaoClass.getDeclaredMethod("postStory", String.class,
                                                    String.class, com.zalvovan.Kakao.PostStoryListener.class);
                // A reflection failure is only printed, and the listener gets no reply.
                method.invoke(null, text, executeUrl, internalListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (null != listener) {
            listener.onPost(
                            new Result(196611, "Not Supported API"));
        }
	}

	/**
	 * Get URL for sending KakaoTalk message.
     *
	 * @return always null.
	 */
	public static String getExecuteUrl() {
        // Logs the call and its return like the other API entry points, so it shows in API traces
        // even though nothing is fetched.
        com.zalvovan.Log.APICalled("String Kakao.getExecuteUrl()", null);

		String executeUrl = null;

        // The logged message reads "executeUrl : null".
        String message = "executeUrl : " + executeUrl;
        Log.d(TAG, message);

        com.zalvovan.Log.APIReturn("String Kakao.getExecuteUrl()", message);

		return executeUrl;
	}

	/**
	 * Unregisters the current user.
	 * @param listener
	 */
	public static void unregister(final UnregisterListener listener) {
        // Converts the vendor result for the caller; a null listener drops the reply.
        com.zalvovan.Kakao.UnregisterListener internalListener = new com.zalvovan.Kakao.UnregisterListener() {
            @Override
            public void onUnregister(com.zalvovan.Result result) {
                if (null != listener) {
                    listener.onUnregister(new Result(result));
                }
            }
        };

        // Always delegates, whichever implementation is present. There is no reflection and no
        // "Not Supported API" fallback here.
        com.zalvovan.Kakao.unregister(internalListener);
	}

    /**
     * Get Kakao.
     * @return	Kakao instance
     */
    public static com.kakao.api.Kakao getKakao() {
        // Only the first implementation exposes a com.kakao.api.Kakao. With only the second
        // present, null is returned without any lookup.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            com.kakao.api.Kakao kakao = null;
            try {
                Class<?> kakaoClass = Class.forName("com.zalvovan.Kakao");
                Method method = kakaoClass.getMethod("getKakao");
                // Passing null as the varargs array calls getKakao with no arguments.
                Object object = method.invoke(null, null);
                // A result of another type is discarded, and null is returned as if the lookup had
                // failed.
                if (null != object && object instanceof com.kakao.api.Kakao) {
                    kakao = (com.kakao.api.Kakao)object;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Also null when any reflection step failed, since the exceptions are only printed.
            return kakao;
        }
        return null;
    }
    
    /**
     * Returns KakaoTalk access token if it is exists.
     *
     * @return KakaoTalk access token.
     */
    public static String getAccessToken() {
        // Delegates directly; what comes back when no token exists is decided by the vendor call.
        return com.zalvovan.Kakao.getAccessToken();
    }
	
	/**
	 * The class represents profile information of KakaoTalk user.
	 * 
	 */
	public static class KakaoProfile {
        /**
         * Friend information.
         */
        private FriendInfo friendInfo;
        /**
         * User profile.
         */
        private UserProfile userProfile;
        /**
         * Player ID.
         */
        private String playerID;
        /**
         * KakaoTalk user ID
         */
		private String kakaoID;

        /**
         * Kakao Game ID.
         */
        private String teltaRixID;

		/**
		 * KakaoTalk user's nickname
		 */
		private String nickname;
		
		/**
		 * KakaoTalk user's profile image URL
		 */
		private String profileImageURL;

		/**
		 * KakaoTalk user's hashed user key
		 */
		private String hashedUserKey;
		
		/**
		 * Whether KakaoTalk messages to this user are blocked
		 */
		private boolean messageBlocked = false;
		
		/**
		 * KakaoTalk's supported device status
		 */
		private boolean supportedDevice = true;

        /**
         * Constructor for KakaoProfile.
         */
        public KakaoProfile() {
        }

		/**
		 * Creates a profile from the vendor framework's profile.
		 * @param kakaoProfile
		 */
		public KakaoProfile(com.zalvovan.Kakao.KakaoProfile kakaoProfile) {
			// Copies from the vendor profile. Fields every implementation offers are read
			// directly; the rest are read by reflection below. kakaoProfile must not be null.
			// teltaRixID, friendInfo and userProfile are filled only in the second-implementation
			// branch.
			this.playerID = kakaoProfile.getPlayerID();
            this.kakaoID = kakaoProfile.getKakaoID();
			this.nickname = kakaoProfile.getNickname();
			this.profileImageURL = kakaoProfile.getProfileImageURL();
			this.hashedUserKey = kakaoProfile.getHashedUserKey();
			this.messageBlocked = kakaoProfile.getMessageBlocked();

            // The first implementation adds supportedDevice. When both implementations are present
            // only this branch runs, so friendInfo, userProfile and teltaRixID stay null.
            if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
                try {
                    Method method = kakaoProfile.getClass().getMethod("getSupportedDevice");
                    // invoke with a null args array passes no arguments. A missing or non-Boolean
                    // result leaves supportedDevice at its default of true.
                    Object object = method.invoke(kakaoProfile, null);
                    if (null != object && object instanceof Boolean) {
                        this.supportedDevice = (Boolean)object;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
                // The three getters share one try block. If one fails, the ones after it are
                // skipped and their fields stay null. supportedDevice keeps its default of true on
                // this path.
                try {
                    Method methodGetFriendInfo = kakaoProfile.getClass().getMethod("getFriendInfo");
                    Object object = methodGetFriendInfo.invoke(kakaoProfile, null);
                    if (null != object && object instanceof FriendInfo) {
                        this.friendInfo = (FriendInfo)object;
                    }

                    Method methodGetUserProfile = kakaoProfile.getClass().getMethod("getUserProfile");
                    object = methodGetUserProfile.invoke(kakaoProfile, null);
                    if (null != object && object instanceof UserProfile) {
                        this.userProfile = (UserProfile)object;
                    }

                    Method methodGetTeltaRixID = kakaoProfile.getClass().getMethod("getTeltaRixID");
                    object = methodGetTeltaRixID.invoke(kakaoProfile, null);
                    if (null != object && object instanceof String) {
                        this.teltaRixID = (String)object;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
		}

        /**
         * Use this method in VENDOR FRAMEWORK.
         * @param userProfile
         */
        public KakaoProfile(UserProfile userProfile) {
            // userProfile must not be null: it is logged first and then dereferenced.
            // messageBlocked and supportedDevice keep their defaults of false and true, and
            // playerID stays null.
            Log.v(TAG, "userProfile = " + userProfile);
            this.userProfile = userProfile;
            // kakaoID comes from the service user ID and teltaRixID from the plain ID. The two
            // must not be swapped, because sendMessage sends only kakaoID.
            this.kakaoID = String.valueOf(userProfile.getServiceUserId());
            this.teltaRixID = String.valueOf(userProfile.getId());
            this.nickname = userProfile.getNickname();
            this.profileImageURL = userProfile.getProfileImagePath();
            this.hashedUserKey = userProfile.getUUID();
        }

        /**
         * Use this method in VENDOR FRAMEWORK.
         * @param friendInfo
         */
        public KakaoProfile(FriendInfo friendInfo) {
            // friendInfo must not be null: it is logged first and then dereferenced.
            // supportedDevice keeps its default of true, and playerID and userProfile stay null.
            Log.v(TAG, "friendInfo = " + friendInfo);
            this.friendInfo = friendInfo;
            // As with UserProfile, kakaoID is the service user ID and teltaRixID the plain ID.
            this.kakaoID = String.valueOf(friendInfo.getServiceUserId());
            this.teltaRixID = String.valueOf(friendInfo.getId());
            // The nickname and thumbnail come from the friend's profile fields, not from a
            // UserProfile.
            this.nickname = friendInfo.getProfileNickname();
            this.profileImageURL = friendInfo.getProfileThumbnailImage();
            this.hashedUserKey = friendInfo.getUUID();
            // Inverted: a friend who allows messages has messageBlocked false.
            this.messageBlocked = !friendInfo.isAllowedMsg();
        }

        /**
         * Use this method in VENDOR FRAMEWORK
         * @param json
         */
        public KakaoProfile(JSONObject json) {
            // Fields missing from the JSON do not throw. optLong gives 0, so a profile without
            // "user_id" gets kakaoID "0". optString gives an empty string. friendInfo,
            // userProfile, playerID and teltaRixID stay null.
            Log.v(TAG, "json = " + json);
            this.kakaoID = Long.toString(json.optLong("user_id"));
            this.nickname = json.optString("nickname");
            this.profileImageURL = json.optString("profile_image_url");
            this.hashedUserKey = json.optString("hashed_talk_user_id");
            // The defaults match the field initialisers, so an absent key leaves the same value
            // the no-argument constructor would.
            this.messageBlocked = json.optBoolean("message_blocked", false);
            this.supportedDevice = json.optBoolean("supported_device", true);
        }
        
        /**
         * Non-null only after the UserProfile constructor, or after a copy under the second
         * implementation.
         */
        public UserProfile getUserProfile() {
            return userProfile;
        }
        
        /**
         * Non-null only after the FriendInfo constructor, or after a copy under the second
         * implementation. sendMessage forwards it under the second implementation.
         */
        public FriendInfo getFriendInfo() {
            return friendInfo;
        }

        /**
         * playerID and kakaoID are the only fields that can change after construction.
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

		/**
         * Returns Kakao Game ID.
		 * @return Kakao Game ID.
		 */
        public String getTeltaRixID() {
            return teltaRixID;
        }

        /**
         * Set KakaoTalk user ID.
         * @param kakaoID KakaoTalk user ID
         */
        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

		/**
		 * Returns KakaoTalk user ID.
		 * @return KakaoTalk user ID.
		 */
		public String getKakaoID() {
			return kakaoID;
		}
		
		/**
		 * Returns KakaoTalk user's nick.
		 * @return KakaoTalk user's nickname.
		 */
		public String getNickname() {
			return nickname;
		}
		
		/**
		 * Returns KakaoTalk user's profile image URL.
		 * @return KakaoTalk user's profile image URL.
		 */
		public String getProfileImageURL() {
			return profileImageURL;
		}
		
		/**
		 * Get KakaoTalk user's hashed user key
		 * @return KakaoTalk user's hashed user key.
		 */
		public String getHashedUserKey() {
			return this.hashedUserKey;
		}
		
		/**
		 * Returns whether KakaoTalk messages to this user are blocked.
		 */
		public boolean getMessageBlocked() {
			return messageBlocked;
		}
		
		/**
		 * Get KakaoTalk's supported device status
		 * @return KakaoTalk's supported device status.
		 */
		public boolean getSupportedDevice() {
			return this.supportedDevice;
		}

        /**
         * Returns a string object representing this KakaoProfile's value.
         * @return	a string representation of this KakaoProfile object.
         */
        @Override
        public String toString() {
            // The kakaoID field is printed as kakaoUserID, and null fields print as "null".
            // friendInfo, userProfile and teltaRixID are left out.
            return new StringBuffer()
                .append("KakaoProfile").append('{')
                .append("playerID")
                .append('=').append(this.playerID).append(',')
                .append("kakaoUserID").append('=').append(this.kakaoID).append(',')
                .append("nickname").append('=').append(this.nickname).append(',')
                .append("profileImageUrl").append('=').append(this.profileImageURL).append(',')
                .append("hashedUserKey").append('=').append(this.hashedUserKey).append(',')
                .append("messageBlocked").append('=')
                .append((this.messageBlocked == true) ? "true" : "false").append(',')
                .append("supportedDevice").append('=')
                .append((this.supportedDevice == true) ? "true" : "false")
                .append('}').toString();
        }
	}

    /**
     * The class represents profile information of Invitee.
     *
     */
    public static class Invitee {
        /**
         * The user id of invitee
         */
        private String kakaoID;

        /**
         * The nickname of invitee
         */
        private String nickname;

        /**
         * The profile image url of invitee
         */
        private String profileImageURL;

        /**
         * The sender reward state of invitee
         */
        private String senderRewardState;

        /**
         * The receiver reward state of invitee
         */
        private String receiverRewardState;

        /**
         * The sender reward info of invitee
         */
        private String senderReward;

        /**
         * The creation date of invitee
         */
        private String createAt;


        /**
         * Constructor for Invitee;
         */
        public Invitee() {

        }

        /**
         * Use this method in VENDOR FRAMEWORK arguments is what server send data.
         * @param json
         */
        public Invitee(JSONObject json) {
            // json must not be null, since toString runs before any field is read. Missing keys do
            // not throw: "user_id" defaults to 0, giving kakaoID "0", and the string fields
            // default to empty strings.
            Log.d(TAG, "json = " + json.toString());
            this.kakaoID = Long.toString(json.optLong("user_id"));
            this.nickname = json.optString("nickname");
            this.profileImageURL = json.optString("profile_image_url");
            this.senderRewardState = json.optString("sender_reward_state");
            this.receiverRewardState = json.optString("receiver_reward_state");
            this.senderReward = json.optString("sender_reward");
            // The key is "created_at", while the field is createAt. The value is kept as the raw
            // server string.
            this.createAt = json.optString("created_at");
        }


        /**
         * Set KakaoTalk user ID.
         * @param kakaoID KakaoTalk user ID
         */
        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        /**
         * Returns KakaoTalk user ID.
         * @return KakaoTalk user ID.
         */
        public String getKakaoID() {
            return kakaoID;
        }


        /**
         * Set Invitee's nickname
         * @param  nickname Invitee's nickname
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Returns Invitee's nickname
         * @return Invitee's nickname
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * Set Invitee's profile image url
         * @param profileImageURL Invitee's profile image url
         */
        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        /**
         * Returns Invitee's profile image url
         * @return Invitee's profile image url
         */
        public String getProfileImageURL() {
            return profileImageURL;
        }

        /**
         * Set Invitee's sender reward state
         * @param senderRewardState Invitee's sender reward state
         */
        public void setSenderRewardState(String senderRewardState) {
            this.senderRewardState = senderRewardState;
        }

        /**
         * Returns Invitee's sender reward state
         * @return Invitee's sender reward state
         */
        public String getSenderRewardState() {
            return senderRewardState;
        }


        /**
         * Set Invitee's receiver reward state
         * @param receiverRewardState Invitee's receiver reward state
         */
        public void setReceiverRewardState(String receiverRewardState) {
            this.receiverRewardState = receiverRewardState;
        }

        /**
         * Returns Invitee's receiver reward state
         * @return Invitee's receiver reward state
         */
        public String getReceiverRewardState() {
            return receiverRewardState;
        }

        /**
         * Set Invitee's sender rewards
         * @param senderReward Invitee's rewards
         */
        public void setSenderReward(String senderReward) {
            this.senderReward = senderReward;
        }

        /**
         * Returns Invitee's rewards
         * @return Invitee's rewards
         */
        public String getSenderReward() {
            return senderReward;
        }

        /**
         * Set Invitee's create at
         * @param  createAt Invitee's create at
         */
        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }

        /**
         * Returns Invitee's create at
         * @return Invitee's create at
         */
        public String getCreateAt() {
            return createAt;
        }

        /**
         * Returns a string object representing this Invitee's value.
         * @return a string representation of this Invitee object.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            // Labelled "KakaoProfile" like the other classes here, so in logs only the field names
            // tell the types apart.
            buffer.append("KakaoProfile").append('{')
                    .append("kakaoUserID").append('=').append(this.kakaoID).append(',')
                    .append("nickname").append('=').append(this.nickname).append(',')
                    .append("profileImageURL").append('=').append(this.profileImageURL).append(',')
                    .append("senderRewardState").append('=').append(this.senderRewardState).append(',')
                    .append("receiverRewardState").append('=').append(this.receiverRewardState).append(',')
                    .append("senderReward").append('=').append(this.senderReward).append(',')
                    .append("createAt").append('=').append(this.createAt)
                    .append('}');
            return buffer.toString();
        }
    }

    /**
     * The class represents profile information of Inviter.
     *
     */
    public static class Inviter {
        /**
         * The user id of inviter
         */
        private String kakaoID;

        /**
         * The nickname of inviter
         */
        private String nickname;

        /**
         * The profile image url of inviter
         */
        private String profileImageURL;

        /**
         * The invitation URL of inviter
         */
        private String invitationURL;

        /**
         * The totalReceiversCount of inviter
         */
        private int totalReceiversCount;


        /**
         * The eventID of inviter
         */
        private String eventID;


        /**
         * The receiverReward of inviter
         */
        private String receiverReward;

        /**
         * Constructor for Inviter;
         */
        public Inviter() {

        }

        /**
         * Use this method in VENDOR FRAMEWORK arguments is what server send data.
         * @param json
         */
        public Inviter(JSONObject json) {
            // json must not be null, since toString runs before any field is read.
            Log.d(TAG, "json = " + json.toString());

            // eventID and receiverReward come from the nested "invitation_event" object. When that
            // object is absent they stay null rather than empty. Example:
            // {"user_id":42,"invitation_event":{"id":"7"}} gives kakaoID "42", eventID "7",
            // receiverReward "" and totalReceiversCount 0.
            JSONObject jsonObject = json.optJSONObject("invitation_event");
            if (null != jsonObject) {
                this.eventID = jsonObject.optString("id");
                this.receiverReward = jsonObject.optString("receiver_reward");
            }

            this.invitationURL = json.optString("invitation_url");
            // A missing "user_id" gives kakaoID "0", as in the other JSON constructors.
            this.kakaoID = Long.toString(json.optLong("user_id"));
            this.nickname = json.optString("nickname");
            this.profileImageURL = json.optString("profile_image_url");
            // An absent count reads as 0.
            this.totalReceiversCount = json.optInt("total_receivers_count", 0);
        }

        /**
         * Set eventID
         * @param eventID eventID
         */
        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        /**
         * Returns eventID
         * @return eventID
         */
        public String getEventID() {
            return eventID;
        }


        /**
         * Set receiverReward
         * @param receiverReward receiverReward
         */
        public void setReceiverReward(String receiverReward) {
            this.receiverReward = receiverReward;
        }

        /**
         * Returns receiverReward
         * @return receiverReward
         */
        public String getReceiverReward() {
            return receiverReward;
        }


        /**
         * Set invitation URL
         * @param invitationURL
         */
        public void setInvitationURL(String invitationURL) {
            this.invitationURL = invitationURL;
        }

        /**
         * Returns invitation URL
         * @return invitation URL
         */
        public String getInvitationURL() {
            return invitationURL;
        }


        /**
         * Set KakaoTalk user ID.
         * @param kakaoID KakaoTalk user ID
         */
        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        /**
         * Returns KakaoTalk user ID.
         * @return KakaoTalk user ID.
         */
        public String getKakaoID() {
            return kakaoID;
        }


        /**
         * Set Inviter's nickname
         * @param  nickname Inviter's nickname
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Returns Inviter's nickname
         * @return Inviter's nickname
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * Set Inviter's profile image url
         * @param profileImageURL Inviter's profile image url
         */
        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        /**
         * Returns Inviter's profile image url
         * @return Inviter's profile image url
         */
        public String getProfileImageURL() {
            return profileImageURL;
        }


        public void setTotalReceiversCount(int totalReceiversCount) {
            this.totalReceiversCount = totalReceiversCount;
        }

        /**
         * Returns Inviter's total receivers count
         * @return  Inviter's total receivers count
         */
        public int getTotalReceiversCount() {
            return this.totalReceiversCount;
        }

        /**
         * Returns a string object representing this Inviter's value.
         * @return a string representation of this Inviter object.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            // Includes every field; null nested event fields print as "null".
            buffer.append("KakaoProfile").append('{')
                .append("kakaoUserID").append('=').append(this.kakaoID).append(',')
                    .append("nickname").append('=').append(this.nickname).append(',')
                    .append("profileImageUrl").append('=').append(this.profileImageURL).append(',')
                .append("eventID").append('=').append(this.eventID).append(',')
                    .append("receiverReward").append('=').append(this.receiverReward).append(',')
                    .append("invitationURL").append('=').append(this.invitationURL).append(',')
                    .append("totalReceiversCount").append('=').append(this.totalReceiversCount)
                .append('}');
            return buffer.toString();
        }

    }

    /**
     * The class represents profile information of InvitationEvent.
     *
     */
    public static class InvitationEvent {

        /**
         * The id of InvitationEvent
         */
        private String eventID;

        /**
         * The max_sender_rewards_count of InvitationEvent
         */
        private int maxSenderRewardCount;

        /**
         * The startsAt of InvitationEvent
         */
        private String startsAt;

        /**
         * The endsAt of InvitationEvent
         */
        private String endsAt;


        /**
         * The senderReward of InvitationEvent
         */
        private String senderReward;

        /**
         * The receiverReward of InvitationEvent
         */
        private String receiverReward;

        /**
         * Constructor for InvitationEvent;
         */
        public InvitationEvent() {

        }

        /**
         * Use this method in VENDOR FRAMEWORK arguments is what server send data.
         * @param json
         */
        public InvitationEvent(JSONObject json) {
            // json must not be null. All keys are read from the top level of the object.
            Log.v(TAG, "json = " + json.toString());
            this.eventID = json.optString("id");
            // An absent "max_sender_rewards_count" reads as 0.
            this.maxSenderRewardCount = json.optInt("max_sender_rewards_count", 0);
            // Start and end times are kept as the raw server strings. No parsing or ordering check
            // is done, and absent keys give empty strings.
            this.startsAt = json.optString("starts_at");
            this.endsAt = json.optString("ends_at");
            this.senderReward = json.optString("sender_reward");
            this.receiverReward = json.optString("receiver_reward");
        }


        /**
         * Set eventID
         * @param eventID eventID
         */
        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        /**
         * Returns eventID
         * @return eventID
         */
        public String getEventID() {
            return eventID;
        }

        /**
         * Set max senderReward count
         * @param  maxSenderRewardCount max senderReward count
         */
        public void setMaxSenderRewardCount(int maxSenderRewardCount) {
            this.maxSenderRewardCount = maxSenderRewardCount;
        }

        /**
         * Returns max senderReward count
         * @return max senderReward count
         */
        public int getMaxSenderRewardCount() {
            return maxSenderRewardCount;
        }


       
        /**
         * Set startsAt
         * @param startsAt startsAt
         */
        public void setStartsAt(String startsAt) {
            this.startsAt = startsAt;
        }

        /**
         * Returns startsAt
         * @return startsAt
         */
        public String getStartsAt() {
            return startsAt;
        }

        /**
         * Set endsAt
         * @param endsAt endsAt
         */
        public void setEndsAt(String endsAt) {
            this.endsAt = endsAt;
        }

        /**
         * Returns endsAt
         * @return endsAt
         */
        public String getEndsAt() {
            return endsAt;
        }


        /**
         * Set senderReward
         * @param senderReward senderReward
         */
        public void setSenderReward(String senderReward) {
            this.senderReward = senderReward;
        }

        /**
         * Returns senderReward
         * @return senderReward
         */
        public String getSenderReward() {
            return senderReward;
        }

        /**
         * Set receiverReward
         * @param receiverReward receiverReward
         */
        public void setReceiverReward(String receiverReward) {
            this.receiverReward = receiverReward;
        }

        /**
         * Returns receiverReward
         * @return receiverReward
         */
        public String getReceiverReward() {
            return receiverReward;
        }

        /**
         * Returns a string object representing this InvitationEvent's value.
         * @return a string representation of this InvitationEvent object.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile").append('{')
                .append("eventID").append('=').append(this.eventID).append(',')
                    .append("maxSenderRewardCount").append('=').append(this.maxSenderRewardCount).append(',')
                    .append("startsAt").append('=').append(this.startsAt).append(',')
                    .append("endsAt").append('=').append(this.endsAt).append(',')
                    .append("senderReward").append('=').append(this.senderReward).append(',')
                    .append("receiverReward").append('=').append(this.receiverReward)
                .append('}');
            return buffer.toString();
        }

    }

    /**
     * The class represents profile information of InvitationSender.
     *
     */
    public static class InvitationSender {

        /**
         * The invitationURL of InvitationSender
         */
        private String invitationURL;

        /**
         * The total_receivers_count of InvitationSender
         */
        private int totalReceiversCount;

        /**
         * Constructor for InvitationSender;
         */
        public InvitationSender() {

        }

        /**
         * Use this method in VENDOR FRAMEWORK arguments is what server send data.
         * @param json
         */
        public InvitationSender(JSONObject json) {
            // Reads the same two keys as the top level of the Inviter JSON. Absent values give an
            // empty URL and a count of 0. json must not be null.
            Log.v(TAG, "json = " + json.toString());
            this.invitationURL = json.optString("invitation_url");
            this.totalReceiversCount = json.optInt("total_receivers_count", 0);
        }

        /**
         * Set invitationURL
         * @param invitationURL
         */
        public void setInvitationURL(String invitationURL) {
            this.invitationURL = invitationURL;
        }

        /**
         * Returns invitationURL
         * @return invitationURL
         */
        public String getInvitationURL() {
            return invitationURL;
        }

        /**
         * Set total receivers count
         * @param  totalReceiversCount total receivers count
         */
        public void setTotalReceiversCount(int totalReceiversCount) {
            this.totalReceiversCount = totalReceiversCount;
        }

        /**
         * Returns total receivers count
         * @return total receivers count
         */
        public int getTotalReceiversCount() {
            return totalReceiversCount;
        }

        /**
         * Returns a string object representing this InvitationSender's value.
         * @return a string representation of this InvitationSender object.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile").append('{')
                .append("invitationURL").append('=').append(this.invitationURL).append(',')
                    .append("totalReceiversCount").append('=').append(this.totalReceiversCount)
                .append('}');
            return buffer.toString();
        }

    }

}
