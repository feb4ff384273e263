// Stand-in for the platform's sign-in service client: its public types; the work is in core.SessionImpl.
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.core.SessionImpl;

import java.util.List;

/**
 * The session API. createSession makes the current session (a core.SessionImpl); getInstance is
 * null until then.
 */
public abstract class Session {

	/** History kept for OTPs, in days; issueOTP reads it on each call. */
	public static int OTP_HISTORY_PERIOD = 30;
	/** Digits of an OTP. */
	public static int OTP_LENGTH = 8;
	/** Seconds an OTP stays valid. */
	public static int OTP_LIFE_CYCLE = 180;

	public static boolean createSession(Activity activity) {
		return SessionImpl.create(activity);
	}

	public static Session getInstance() {
		return SessionImpl.getCreated();
	}

	public abstract void signIn(SignInListener listener);
	public abstract void setChannelSignInListener(ChannelSignInListener listener);
	public abstract void connectToChannel(String channelName, ConnectToChannelListener listener);
	public abstract void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener);
	public abstract void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener);
	public abstract void issueOTP(IssueOTPListener listener);
	public abstract void requestOTPInfo(String OTP, RequestOTPInfoListener listener);
	public abstract void copyPlayerIDWithOTP(String OTP, CopyPlayerIDWithOTPListener listener);
	public abstract String getPlayerID();
	public abstract String getGameToken();
	public abstract Cipher getCipherData(CipherType type);
	public abstract String getChannelID(String channelName);
	public abstract String getCountryCode();
	public abstract String getJoinedCountryCode();
	public abstract String getIPAddress();
	public abstract String getRegion();
	public abstract void setWorld(String world);
	public abstract String getWorld();
	public abstract void removeWorld();
	public abstract void resetSession();
	public abstract void setActivity(Activity activity);
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onDestroy();
	public abstract void onConfigurationChanged(android.content.res.Configuration newConfig);
	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Intent intent);

	public enum ChannelConnectOptionType {
		Cancel("Cancel"),
		UpdateChannelConnection("UpdateChannelConnection"),
		LoadChannelConnection("LoadChannelConnection"),
		CreateChannelConnection("CreateChannelConnection");

		private final String optionName;

		ChannelConnectOptionType(String optionName) {
			this.optionName = optionName;
		}

		public String getName() {
			return optionName;
		}
	}

	/** A way to settle a channel user that another player holds: which player, which channel user. */
	public static class ChannelConnectOption {
		private final ChannelConnectOptionType type;
		private final String playerID;
		private final String channelName;
		private final String channelID;
		private final String region;

		public ChannelConnectOption(ChannelConnectOptionType type, String playerID, String channelName,
				String channelID, String region) {
			this.type = type;
			this.playerID = playerID;
			this.channelName = channelName;
			this.channelID = channelID;
			this.region = region;
		}

		public ChannelConnectOptionType getType() { return type; }
		public String getPlayerID() { return playerID; }
		public String getChannelName() { return channelName; }
		public String getChannelID() { return channelID; }
		public String getRegion() { return region; }
	}

	public static class OTPAuthenticationHistory {
		private final String gameCode;
		private final String playerID;
		private final String creationDate;

		public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
			this.gameCode = gameCode;
			this.playerID = playerID;
			this.creationDate = creationDate;
		}

		public String getGameCode() { return gameCode; }
		public String getPlayerID() { return playerID; }
		public String getCreationDate() { return creationDate; }
	}

	public static class OTPInfo {
		private final String OTP;
		private final String playerID;
		private final String region;
		private final List<OTPAuthenticationHistory> historyList;

		public OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> historyList) {
			this.OTP = OTP;
			this.playerID = playerID;
			this.region = region;
			this.historyList = historyList;
		}

		public String getOTP() { return OTP; }
		public String getPlayerID() { return playerID; }
		public String getRegion() { return region; }
		public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() { return historyList; }
	}

	/** Failed OTP inputs in a row, and when input is allowed again once they reach the limit. */
	public static class RestrictOTPInput {
		private final int failCount;
		private final String retryDateTime;

		public RestrictOTPInput(int failCount, String retryDateTime) {
			this.failCount = failCount;
			this.retryDateTime = retryDateTime;
		}

		public int getFailCount() { return failCount; }
		public String getRetryDateTime() { return retryDateTime; }
	}

	public interface SignInListener {
		void onSignIn(Result result);
	}

	public interface ChannelSignInListener {
		void onChannelSignIn(Result result, String channelName);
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
