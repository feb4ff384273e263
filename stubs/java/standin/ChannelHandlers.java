// Stand-in for the auth server's and gateway's channel endpoints (binding channel users to players).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps which player each channel user is bound to, per channel code, for as long as the server
 * runs. /channel/set binds the form's channel user (the field ending in "_user_id", else
 * "channelUserId") to its playerId; /channel/profiles lists the bound players among the given
 * channelUserIds under the channel's id key.
 */
class ChannelHandlers {
	/** The key under which a channel's user id is listed, per channel code. */
	private static final Map<String, String> ID_KEYS = Map.of("2", "kakaoTalkKey", "24", "teltaRixKey");

	private final Map<String, Map<String, String>> players = new ConcurrentHashMap<>();

	static void register(StandInServer server) {
		ChannelHandlers handlers = new ChannelHandlers();
		server.route("/auth/channel/set", handlers::setChannel);
		server.route("/gateway/channel/set", handlers::setChannel);
		server.route("/auth/channel/profiles", handlers::profiles);
	}

	private void setChannel(HttpExchange exchange) throws IOException {
		Map<String, String> form = StandInServer.form(exchange);
		String userId = form.get("channelUserId");
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (field.getKey().endsWith("_user_id")) {
				userId = field.getValue();
			}
		}
		String missing = isEmpty(form.get("playerId")) ? "playerId" : isEmpty(form.get("channelCode")) ? "channelCode"
				: isEmpty(userId) ? "channel user id" : null;
		if (missing != null) {
			String message = StandInServer.quote("missing " + missing);
			StandInServer.replyJson(exchange, 400, "{\"resultCode\":400,\"resultMessage\":" + message
					+ ",\"errorCode\":400,\"errorMessage\":" + message + "}");
			return;
		}
		players.computeIfAbsent(form.get("channelCode"), code -> new ConcurrentHashMap<>()).put(userId, form.get("playerId"));
		StandInServer.replyJson(exchange, 200, "{\"resultCode\":200,\"resultMessage\":\"OK\",\"errorCode\":0,\"errorMessage\":\"\"}");
	}

	private void profiles(HttpExchange exchange) throws IOException {
		Map<String, String> form = StandInServer.form(exchange);
		String code = form.getOrDefault("channelCode", "");
		Map<String, String> bound = players.getOrDefault(code, new HashMap<>());
		String idKey = StandInServer.quote(ID_KEYS.getOrDefault(code, "channelUserId"));
		StringBuilder list = new StringBuilder();
		for (String userId : form.getOrDefault("channelUserIds", "").split(",")) {
			if (bound.containsKey(userId)) {
				list.append(list.length() == 0 ? "" : ",").append("{\"playerId\":").append(StandInServer.quote(bound.get(userId)))
						.append(',').append(idKey).append(':').append(StandInServer.quote(userId)).append('}');
			}
		}
		StandInServer.replyJson(exchange, 200, "{\"resultCode\":200,\"resultMessage\":\"OK\",\"resultData\":{\"players\":[" + list + "]}}");
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
