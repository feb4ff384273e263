package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.Session;

/**
 * A channel (sign-in provider) plug-in. core.ChannelManager creates one per channel at session
 * creation and hands it the session's channel calls and the activity's lifecycle calls.
 */
public interface IChannel {
	/** Channel name, equal to the net.zalvovan.Channel constant's value (e.g. "Kakao"). */
	String getName();

	/** Channel type code that the auth server knows the channel by (e.g. "2"). */
	String getCode();

	/** Key under which the auth server lists the channel's user id of a player. */
	String getIdKey();

	/** Whether the plug-in's SDK and settings are present; only such plug-ins are registered. */
	boolean checkConfiguration();

	void print();

	/** Called once at registration, with the session's activity set in ActivityManager. */
	void initialize();

	void signIn(Session.ConnectToChannelListener connectToChannelListener);

	void autoSignIn(Session.ChannelSignInListener channelSignInListener);

	void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener);

	/** Binds the connected channel user to the player on the auth server. */
	void setChannel(String playerID, String deviceKey, String gameToken,
			Session.ConnectToChannelListener connectToChannelListener);

	/** Whether a channel id held by another player is offered as a choice of connect options. */
	boolean provideOption();

	/** Whether those options include Cancel. */
	boolean provideCancelOption();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onConfigurationChanged(android.content.res.Configuration newConfig);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
