// Stand-in for the platform's channel service client: holds the IChannel plug-ins and answers which player a channel user belongs to.
package com.zalvovan.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Session.ChannelConnectOption;
import com.zalvovan.Session.ChannelConnectOptionType;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel plug-ins, created by class name when a session is created (a plug-in whose class is
 * absent or whose checkConfiguration() fails stays out). Which player holds a channel user is
 * this stand-in's own state, kept in preferences: a channel user bound to no player or to the
 * signed-in one is bound to it (the plug-in's setChannel tells the auth server); one bound to
 * another player gives connect options, or loads that player if the plug-in offers none.
 */
public class ChannelManager {
	private static final String TAG = ChannelManager.class.getName();
	private static final String PREF_PLAYERS = "zalvovan.channel.players";

	/** Channel name (net.zalvovan.Channel value) to plug-in class. */
	private static final String[][] PLUGINS = {
			{"Kakao", "com.zalvovan.kakao.KakaoImplVer1"},
			{"teltaRix", "com.zalvovan.kakao.KakaoImplVer3"},
	};

	private static final ChannelManager instance = new ChannelManager();

	private final Map<String, IChannel> channels = new LinkedHashMap<>();

	public static ChannelManager getInstance() {
		return instance;
	}

	/** Creates and registers the plug-ins; ActivityManager already holds the session's activity. */
	void registerChannels() {
		channels.clear();
		for (String[] plugin : PLUGINS) {
			if (!Utils.containsClass(plugin[1])) {
				continue;
			}
			try {
				IChannel channel = (IChannel) Class.forName(plugin[1]).getMethod("getInstance").invoke(null);
				if (channel.checkConfiguration()) {
					channel.print();
					channel.initialize();
					channels.put(plugin[0], channel);
				} else {
					Log.i(TAG, plugin[0] + " is not configured");
				}
			} catch (ReflectiveOperationException e) {
				Log.e(TAG, "Cannot create channel " + plugin[0] + ": " + e);
			}
		}
	}

	public IChannel getChannel(String channelName) {
		return channelName == null ? null : channels.get(channelName);
	}

	public List<IChannel> getChannels() {
		return new ArrayList<>(channels.values());
	}

	/**
	 * Answers the connect: binds the channel user to the signed-in player, or offers the options
	 * (Load the holder, Update to the signed-in player, Cancel where the plug-in allows it).
	 */
	public void requestPlayerInfoByChannelID(String channelName, String channelID,
			Session.ConnectToChannelListener listener) {
		IChannel channel = getChannel(channelName);
		SessionImpl session = SessionImpl.getInstance();
		String playerID = session.getPlayerID();
		String holder = getChannelPlayerID(channelName, channelID);
		if (channel == null) {
			listener.onConnect(new Result(196611, "Not supported channel: " + channelName), new ArrayList<ChannelConnectOption>());
		} else if (holder == null || holder.equals(playerID)) {
			setChannel(channel, channelID, listener);
		} else if (channel.provideOption()) {
			List<ChannelConnectOption> options = new ArrayList<>();
			String region = session.getRegion();
			options.add(new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, holder, channelName, channelID, region));
			options.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channelName, channelID, region));
			if (channel.provideCancelOption()) {
				options.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channelName, channelID, region));
			}
			listener.onConnect(new Result(0, "Select a channel connect option"), options);
		} else {
			session.changePlayer(holder);
			listener.onConnect(new Result(0, "Success"), new ArrayList<ChannelConnectOption>());
		}
	}

	/** Carries out a chosen option. */
	void selectChannelConnectOption(ChannelConnectOption option, final Session.SelectChannelConnectOptionListener listener) {
		IChannel channel = option == null ? null : getChannel(option.getChannelName());
		if (channel == null || option.getType() == null) {
			listener.onSelect(new Result(196610, "Invalid channel connect option"));
			return;
		}
		SessionImpl session = SessionImpl.getInstance();
		switch (option.getType()) {
			case Cancel:
				ChannelDataManager.setConnectedChannelID(context(), channel.getName(), null);
				ChannelDataManager.setChannelToken(context(), channel.getName(), null);
				listener.onSelect(new Result(0, "Success"));
				return;
			case LoadChannelConnection:
				session.changePlayer(option.getPlayerID());
				listener.onSelect(new Result(0, "Success"));
				return;
			case CreateChannelConnection:
				session.changePlayer(null);
				break;
			default:
				break;
		}
		setChannel(channel, option.getChannelID(), (result, connectOptions) -> listener.onSelect(result));
	}

	/** Binds the channel user to the signed-in player through the plug-in, then records it here. */
	private void setChannel(final IChannel channel, final String channelID, final Session.ConnectToChannelListener listener) {
		final SessionImpl session = SessionImpl.getInstance();
		channel.setChannel(session.getPlayerID(), session.getDeviceKey(), session.getGameToken(), (result, connectOptions) -> {
			if (result.isSuccess()) {
				players().edit().putString(channel.getName() + "." + channelID, session.getPlayerID()).commit();
			}
			listener.onConnect(result, connectOptions);
		});
	}

	/** Drops the channel's binding and signs the plug-in out (which clears its stored id and token). */
	void disconnect(IChannel channel, Session.DisconnectFromChannelListener listener) {
		String channelID = ChannelDataManager.getConnectedChannelID(context(), channel.getName());
		if (channelID != null) {
			players().edit().remove(channel.getName() + "." + channelID).commit();
		}
		channel.signOut(listener);
	}

	String getChannelPlayerID(String channelName, String channelID) {
		return players().getString(channelName + "." + channelID, null);
	}

	private static Context context() {
		return ActivityManager.getInstance().getApplicationContext();
	}

	private static SharedPreferences players() {
		return context().getSharedPreferences(PREF_PLAYERS, Context.MODE_PRIVATE);
	}
}
