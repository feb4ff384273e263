/*
 * Wraps the singleton com.zalvovan.Session so that callers see net.zalvovan types. Each
 * listener-based call fetches the underlying instance and answers with a locally built failure
 * Result when it is absent. Otherwise it registers an adapter that converts the underlying Result,
 * channel options, OTP data and restriction info before calling the caller's listener.
 * ChannelConnectOptionType crosses between the two packages by its name string in both directions,
 * and a Channel travels as its getValue() string. The three static OTP settings are shared state,
 * copied onto the underlying class at each issueOTP call, and getInstance hands out one shared
 * wrapper that holds no per-instance state.
 */
package net.zalvovan;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over com.zalvovan.Session that converts its results, options and OTP data into this
 * package's types. The listener methods report a missing underlying session through the listener.
 * The getters and lifecycle forwards further down assume a session exists.
 */
public class Session {

	/**
	 * Private so that the only instance is the one held by SessionHolder.
	 */
	private Session() {}

	/**
	 * Delegates creation to the underlying session and returns its boolean unchanged; getInstance
	 * hands out the wrapper only once the underlying getInstance is non-null.
	 */
	public static boolean createSession(Activity activity) {
		return com.zalvovan.Session.createSession(activity);
	}

	/**
	 * Holder class: the JVM initializes it, and so builds INSTANCE, on first access inside
	 * getInstance. Class initialization runs once, so INSTANCE is created at most once without
	 * explicit locking.
	 */
	private static class SessionHolder {
		static final Session INSTANCE = new Session();
	}

	/**
	 * Returns null while no underlying session exists, so callers must null-check the result.
	 * Otherwise every call returns the same wrapper, which re-fetches the underlying session
	 * inside each method.
	 */
	public static Session getInstance() {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			return null;
		}

		return SessionHolder.INSTANCE;
	}

	/**
	 * Looks up the underlying session at call time. With none, the listener is answered at once on
	 * the calling thread with a local failure Result. On both paths the options list passed on is
	 * a new empty list, because the underlying callback carries only a Result.
	 */
	public void signIn(final SignInListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onSignIn(new Result(196610, "Activity is null"), new ArrayList<ChannelConnectOption>());
			}
			return;
		}

		// Copies this package's GooglePlus.ADD_PLUS_SCOPE into the underlying GooglePlus static
		// just before signing in, so the value current at this call is passed down each time.
		com.zalvovan.GooglePlus.setAddPlusScope(GooglePlus.ADD_PLUS_SCOPE);
		session.signIn(new com.zalvovan.Session.SignInListener() {
			@Override
			public void onSignIn(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSignIn(new Result(result), new ArrayList<ChannelConnectOption>());
				}
			}
		});
	}

	/**
	 * Local mirror of an underlying connect option. selectChannelConnectOption converts it back
	 * field by field, so both conversions must keep the same field mapping.
	 */
	public static class ChannelConnectOption {
		private ChannelConnectOptionType type;
		private String playerID;
		private Channel channel;
		private String channelID;
		private String region;

		/**
		 * Public constructor for callers that build an option themselves to pass to
		 * selectChannelConnectOption.
		 */
		public ChannelConnectOption(ChannelConnectOptionType type, String playerID,
									Channel channel, String channelID,
									String region) {
			this.type = type;
			this.playerID = playerID;
			this.channel = channel;
			this.channelID = channelID;
			this.region = region;
		}

		/**
		 * A null source leaves every field null. The type maps by name: the underlying type's
		 * getName() string must equal a constant name here, so "LoadChannelConnection" gives
		 * LoadChannelConnection; any other string makes Enum.valueOf throw
		 * IllegalArgumentException.
		 */
		ChannelConnectOption(com.zalvovan.Session.ChannelConnectOption option) {
			if (option == null) {
				return;
			}

			type = ChannelConnectOptionType.valueOf(option.getType().getName());
			playerID = option.getPlayerID();
			channel = Channel.valueOf(option.getChannelName());
			channelID = option.getChannelID();
			region = option.getRegion();
		}

		@Override
		public String toString() {

			StringBuffer buf = new StringBuffer();

			buf.append("ChannelConnectOption{");
			buf.append("Type=").append(type.getName());
			buf.append(", PlayerID=").append(playerID);
			buf.append(", Channel=").append(channel.getValue());
			buf.append(", ChannelID=").append(channelID);
			buf.append(", Region=").append(region);
			buf.append("}");

			return buf.toString();
		}

		public ChannelConnectOptionType getType() { return type; }
		public String getPlayerID() {
			return playerID;
		}
		public Channel getChannel() {
			return channel;
		}
		public String getChannelID() {
			return channelID;
		}
		public String getRegion() {
			return region;
		}
	}

	/**
	 * Each optionName equals its constant name, which is what lets the by-name conversions in both
	 * directions find a match. The int value plays no part in those conversions.
	 */
	public enum ChannelConnectOptionType {
		Cancel(0, "Cancel"),
		UpdateChannelConnection(1, "UpdateChannelConnection"),
		LoadChannelConnection(2, "LoadChannelConnection"),
		CreateChannelConnection(3, "CreateChannelConnection");

		private int value;
		private String optionName;

		private ChannelConnectOptionType(int value, String optionName) {
			this.value = value;
			this.optionName = optionName;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return optionName;
		}
	}

	/**
	 * Registers a standing callback rather than starting an action. The channel name from the
	 * underlying callback becomes a Channel through Channel.valueOf. With no underlying session,
	 * the listener is called once, immediately, with a null channel, and nothing is registered.
	 */
	public void setChannelSignInListener(final ChannelSignInListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onChannelSignIn(new Result(196610, "Activity is null"), null);
			}
			return;
		}

		session.setChannelSignInListener(new com.zalvovan.Session.ChannelSignInListener() {
			@Override
			public void onChannelSignIn(com.zalvovan.Result result, String channelName) {
				if (listener != null) {
					listener.onChannelSignIn(new Result(result), Channel.valueOf(channelName));
				}
			}
		});
	}

	/**
	 * A null channel is passed down as a null channel string. The adapter converts each returned
	 * option in order, and a null list becomes an empty one, so the listener never receives a null
	 * options list.
	 */
	public void connectToChannel(Channel channel, final ConnectToChannelListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onConnect(new Result(196610, "Activity is null"), new ArrayList<ChannelConnectOption>());
			}
			return;
		}

		String channelValue = null;
		if (channel != null) {
			channelValue = channel.getValue();
		}

		session.connectToChannel(channelValue, new com.zalvovan.Session.ConnectToChannelListener() {
			@Override
			public void onConnect(com.zalvovan.Result result, List<com.zalvovan.Session.ChannelConnectOption> connectOptions) {
				if (listener != null) {
					List<ChannelConnectOption> options = new ArrayList<>();
					if (connectOptions != null) {
						for (com.zalvovan.Session.ChannelConnectOption option : connectOptions) {
							options.add(new ChannelConnectOption(option));
						}
					}

					listener.onConnect(new Result(result), options);
				}
			}
		});
	}

	public void setRegion(String region) {
		// nothing to do
	}

	/**
	 * Rebuilds the underlying option from the local one: the type goes by its name string and the
	 * channel by getValue(). A null option is passed down as null.
	 */
	public void selectChannelConnectOption(
			ChannelConnectOption connectOption,
			final SelectChannelConnectOptionListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onSelect(new Result(196610, "Activity is null"));
			}
			return;
		}

		com.zalvovan.Session.ChannelConnectOption option = null;
		if (connectOption != null) {
			option = new com.zalvovan.Session.ChannelConnectOption(
					com.zalvovan.Session.ChannelConnectOptionType.valueOf(connectOption.getType().getName()),
					connectOption.getPlayerID(),
					connectOption.getChannel().getValue(),
					connectOption.getChannelID(),
					connectOption.getRegion()
			);
		}

		session.selectChannelConnectOption(option, new com.zalvovan.Session.SelectChannelConnectOptionListener() {
			@Override
			public void onSelect(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSelect(new Result(result));
				}
			}
		});
	}

	/**
	 * Uses the same absent-session and null-channel handling as connectToChannel; only the Result
	 * needs converting.
	 */
	public void disconnectFromChannel(Channel channel, final DisconnectFromChannelListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onDisconnect(new Result(196610, "Activity is null"));
			}
			return;
		}

		String channelValue = null;
		if (channel != null) {
			channelValue = channel.getValue();
		}

		session.disconnectFromChannel(channelValue, new com.zalvovan.Session.DisconnectFromChannelListener() {
			@Override
			public void onDisconnect(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onDisconnect(new Result(result));
				}
			}
		});
	}

	/**
	 * Local copy of one OTP history entry. The converting constructor leaves all three fields null
	 * when given null.
	 */
	public static class OTPAuthenticationHistory {
		private String gameCode;
		private String playerID;
		private String creationDate;

		public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
			this.gameCode = gameCode;
			this.playerID = playerID;
			this.creationDate = creationDate;
		}

		public OTPAuthenticationHistory(com.zalvovan.Session.OTPAuthenticationHistory history) {
			if (history == null) {
				return;
			}

			gameCode = history.getGameCode();
			playerID = history.getPlayerID();
			creationDate = history.getCreationDate();
		}

		public String getGameCode() {
			return gameCode;
		}

		public String getPlayerID() {
			return playerID;
		}

		public String getCreationDate() {
			return creationDate;
		}

		public void setGameCode(String gameCode) {
			this.gameCode = gameCode;
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public void setCreationDate(String creationDate) {
			this.creationDate = creationDate;
		}

		@Override
		public String toString() {

			StringBuffer buf = new StringBuffer();

			buf.append("OTPAuthenticationHistory{");
			buf.append("GameCode=").append(gameCode);
			buf.append(", PlayerID=").append(playerID);
			buf.append(", CreationDate=").append(creationDate);
			buf.append("}");

			return buf.toString();
		}
	}

	/**
	 * Has two default states. The no-arg constructor fills empty strings and an empty list, while
	 * the converting constructor given null leaves every field null, so requestOTPInfo's listener
	 * may see either, depending on the path taken.
	 */
	public static class OTPInfo {

		private String OTP;
		private String playerID;
		private String region;
		private List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;

		public OTPInfo() {
			OTP = new String();
			playerID = new String();
			region = new String();
			OTPAuthenticationHistoryList = new ArrayList<>();
		}

		/**
		 * Stores the given list itself, not a copy.
		 */
		public OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> list) {
			this.OTP = OTP;
			this.playerID = playerID;
			this.region = region;
			this.OTPAuthenticationHistoryList = list;
		}

		/**
		 * Copies the scalar fields, then builds a fresh list with each history entry converted in
		 * order, so later changes to this list leave the underlying list untouched.
		 */
		public OTPInfo(com.zalvovan.Session.OTPInfo info) {
			if (info == null) {
				return;
			}
			OTP = info.getOTP();
			playerID = info.getPlayerID();
			region = info.getRegion();

			List<OTPAuthenticationHistory> historyList = new ArrayList<>();
			for (com.zalvovan.Session.OTPAuthenticationHistory history: info.getOTPAuthenticationHistoryList()) {
				historyList.add(new OTPAuthenticationHistory(history));
			}

			OTPAuthenticationHistoryList = historyList;
		}

		public String getOTP() {
			return OTP;
		}

		public String getPlayerID() {
			return playerID;
		}

		public String getRegion() {
			return region;
		}

		public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
			return OTPAuthenticationHistoryList;
		}

		public void setOTP(String OTP) {
			this.OTP = OTP;
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public void setOTPAuthenticationHistoryList(List<OTPAuthenticationHistory> list) {
			OTPAuthenticationHistoryList = list;
		}

		@Override
		public String toString() {

			StringBuffer buf = new StringBuffer();

			buf.append("OTPInfo{");
			buf.append("OTP=").append(OTP);
			buf.append(", PlayerID=").append(playerID);
			buf.append(", Region=").append(region);
			// The list is appended through its own toString, which calls
			// OTPAuthenticationHistory.toString for each entry.
			buf.append(", OTPAuthenticationHistoryList=").append(OTPAuthenticationHistoryList);
			buf.append("}");

			return buf.toString();
		}
	}

	/**
	 * The fields are package-private, so other net.zalvovan code can read them without the
	 * getters.
	 */
	public static class RestrictOTPInput {

		int failCount;
		String retryDateTime;

		public RestrictOTPInput() {
			failCount = 0;
			retryDateTime = new String();
		}

		public RestrictOTPInput(int failCount, String retryDateTime) {
			this.failCount = failCount;
			this.retryDateTime = retryDateTime;
		}

		/**
		 * A null input leaves failCount at the int default 0 and retryDateTime null, unlike the
		 * no-arg constructor, which sets an empty string.
		 */
		public RestrictOTPInput(com.zalvovan.Session.RestrictOTPInput input) {
			if (input == null) {
				return;
			}
			failCount = input.getFailCount();
			retryDateTime = input.getRetryDateTime();
		}

		public int getFailCount() {
			return failCount;
		}

		public void setFailCount(int failCount) {
			this.failCount = failCount;
		}

		public String getRetryDateTime() {
			return retryDateTime;
		}

		public void setRetryDateTime(String retryDateTime) {
			this.retryDateTime = retryDateTime;
		}

		@Override
		public String toString() {

			StringBuffer buf = new StringBuffer();

			buf.append("RestrictOTPInput{");
			buf.append("FailCount=").append(failCount);
			buf.append(", RetryDateTime=").append(retryDateTime);
			buf.append("}");

			return buf.toString();
		}
	}

	/**
	 * Shared, mutable settings. issueOTP copies all three onto the underlying Session's statics on
	 * each call, so assigning them here takes effect at the next issueOTP, not immediately.
	 */
	public static int OTP_HISTORY_PERIOD = 30;    
	public static int OTP_LENGTH = 8;             
	public static int OTP_LIFE_CYCLE = 180;       

	/**
	 * With no underlying session, the listener gets an empty OTP string and an empty history list.
	 * Otherwise the OTP string passes through unchanged, and the histories are converted in order,
	 * with a null list becoming empty.
	 */
	public void issueOTP(final IssueOTPListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onIssue(new Result(196610, "Activity is null"), new String(), new ArrayList<OTPAuthenticationHistory>());
			}
			return;
		}

		com.zalvovan.Session.OTP_HISTORY_PERIOD = OTP_HISTORY_PERIOD;
		com.zalvovan.Session.OTP_LENGTH = OTP_LENGTH;
		com.zalvovan.Session.OTP_LIFE_CYCLE = OTP_LIFE_CYCLE;

		session.issueOTP(new com.zalvovan.Session.IssueOTPListener() {
			@Override
			public void onIssue(com.zalvovan.Result result, String OTP, List<com.zalvovan.Session.OTPAuthenticationHistory> otpAuthenticationHistoryList) {
				if (listener != null) {
					List<OTPAuthenticationHistory> histories = new ArrayList<>();
					if (otpAuthenticationHistoryList != null) {
						for (com.zalvovan.Session.OTPAuthenticationHistory history : otpAuthenticationHistoryList) {
							histories.add(new OTPAuthenticationHistory(history));
						}
					}

					listener.onIssue(new Result(result), OTP, histories);
				}
			}
		});
	}

	/**
	 * The absent-session path hands out default-filled OTPInfo and RestrictOTPInput objects. The
	 * normal path always builds new wrappers, even around null underlying objects, so the
	 * listener's two objects are never null, though their fields may be.
	 */
	public void requestOTPInfo(String OTP, final RequestOTPInfoListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onReceived(new Result(196610, "Activity is null"), new OTPInfo(), new RestrictOTPInput());
			}
			return;
		}

		session.requestOTPInfo(OTP, new com.zalvovan.Session.RequestOTPInfoListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, com.zalvovan.Session.OTPInfo otpInfo, com.zalvovan.Session.RestrictOTPInput restrictOTPInput) {
				if (listener != null) {
					listener.onReceived(new Result(result), new OTPInfo(otpInfo), new RestrictOTPInput(restrictOTPInput));
				}
			}
		});
	}

	/**
	 * Follows the same pattern as requestOTPInfo: only the restriction info is converted, and it
	 * always arrives as a new non-null object.
	 */
	public void copyPlayerIDWithOTP(String OTP, final CopyPlayerIDWithOTPListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		if (session == null) {
			if (listener != null) {
				listener.onCopy(new Result(196610, "Activity is null"), new RestrictOTPInput());
			}
			return;
		}

		session.copyPlayerIDWithOTP(OTP, new com.zalvovan.Session.CopyPlayerIDWithOTPListener() {
			@Override
			public void onCopy(com.zalvovan.Result result, com.zalvovan.Session.RestrictOTPInput restrictOTPInput) {
				if (listener != null) {
					listener.onCopy(new Result(result), new RestrictOTPInput(restrictOTPInput));
				}
			}
		});
	}

	/**
	 * These getters and setters have no absent-session branch; each one calls
	 * com.zalvovan.Session.getInstance() afresh and forwards to it.
	 */
	public String getPlayerID() {
		return com.zalvovan.Session.getInstance().getPlayerID();
	}

	public String getGameToken() {
		return com.zalvovan.Session.getInstance().getGameToken();
	}

	/**
	 * A null type returns null straight away. Otherwise the type crosses over as its getValue()
	 * string through com.zalvovan.CipherType.valueOf, and the result is wrapped in a new Cipher on
	 * each call.
	 */
	public Cipher getCipherData(CipherType type) {
		if (type == null) {
			return null;
		}

		com.zalvovan.Cipher cipher = com.zalvovan.Session.getInstance().getCipherData(com.zalvovan.CipherType.valueOf(type.getValue()));

		return new Cipher(cipher);
	}

	/**
	 * A null channel returns null without consulting the underlying session; otherwise the lookup
	 * uses the channel's getValue() string.
	 */
	public String getChannelID(Channel channel) {
		if (channel == null) {
			return null;
		}
		return com.zalvovan.Session.getInstance().getChannelID(channel.getValue());
	}

	public String getCountryCode() {
		return com.zalvovan.Session.getInstance().getCountryCode();
	}

	public String getJoinedCountryCode() {
		return com.zalvovan.Session.getInstance().getJoinedCountryCode();
	}

	public String getIPAddress() {
		return com.zalvovan.Session.getInstance().getIPAddress();
	}

	public String getRegion() {
		return com.zalvovan.Session.getInstance().getRegion();
	}

	public void setWorld(String world) {
		com.zalvovan.Session.getInstance().setWorld(world);
	}

	public String getWorld() {
		return com.zalvovan.Session.getInstance().getWorld();
	}

	public void removeWorld() {
		com.zalvovan.Session.getInstance().removeWorld();
	}

	public void resetSession() {
		com.zalvovan.Session.getInstance().resetSession();
	}

	/**
	 * This and the methods after it pass the host Activity's lifecycle, configuration, permission,
	 * result and intent callbacks unchanged to the underlying session.
	 */
	public void setActivity(Activity activity) {
		com.zalvovan.Session.getInstance().setActivity(activity);
	}

	public void onResume() {
		com.zalvovan.Session.getInstance().onResume();
	}

	public void onPause() {
		com.zalvovan.Session.getInstance().onPause();
	}

	public void onStop() {
		com.zalvovan.Session.getInstance().onStop();
	}

	public void onDestroy() {
		com.zalvovan.Session.getInstance().onDestroy();
	}

	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		com.zalvovan.Session.getInstance().onConfigurationChanged(newConfig);
	}

	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		com.zalvovan.Session.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		com.zalvovan.Session.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		com.zalvovan.Session.getInstance().onNewIntent(intent);
	}

	/**
	 * Callback contracts for the asynchronous calls above. Every adapter converts the underlying
	 * types into these before invoking them, and none is invoked when the caller passes a null
	 * listener.
	 */
	public interface SignInListener {
		void onSignIn(Result result, List<ChannelConnectOption> connectOptions);
	}

	public interface ChannelSignInListener {
		void onChannelSignIn(Result result, Channel channel);
	}

	public interface ConnectToChannelListener {
		void onConnect(Result result, List<ChannelConnectOption> connectOptions);
	}

	public interface SelectChannelConnectOptionListener {
		void onSelect(Result result);
	}

	public interface DisconnectFromChannelListener {
		void onDisconnect(Result result);
	}

	public interface IssueOTPListener {
		void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
	}

	public interface RequestOTPInfoListener {
		void onReceived(Result result, OTPInfo otpInfo, RestrictOTPInput restrictOTPInput);
	}

	public interface CopyPlayerIDWithOTPListener {
		void onCopy(Result result, RestrictOTPInput restrictOTPInput);
	}
}
