// Stand-in for the auth server's Kakao game channel upgrade endpoint.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * /auth/channel/upgrade: a request missing one of the required fields answers resultCode 400;
 * otherwise the Kakao game user is upgraded, 200 the first time and 2001 when it already was.
 * Every upgrade request is kept, for as long as the process runs.
 */
public class KakaoGameHandlers {
	private static final String[] REQUIRED = {"channelCode", "gameCode", "gameToken", "playerId", "kakao_user_id",
			"kakao_access_token", "kakao_client_id", "kakao_client_secret", "kakao_game_user_id"};

	/** The upgrade requests' fields, in the order received. */
	public static final List<Map<String, String>> UPGRADES = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void register(StandInServer server) {
		server.route("/auth/channel/upgrade", KakaoGameHandlers::upgrade);
	}

	private static void upgrade(HttpExchange exchange) throws IOException {
		Map<String, String> form = StandInServer.form(exchange);
		for (String field : REQUIRED) {
			String value = form.get(field);
			if (value == null || value.isEmpty()) {
				StandInServer.replyJson(exchange, 200, "{\"resultCode\":400,\"resultMessage\":" + StandInServer.quote("missing " + field) + "}");
				return;
			}
		}
		boolean upgraded;
		synchronized (UPGRADES) {
			upgraded = UPGRADES.stream().anyMatch(earlier -> earlier.get("kakao_game_user_id").equals(form.get("kakao_game_user_id")));
			UPGRADES.add(form);
		}
		StandInServer.replyJson(exchange, 200, upgraded ? "{\"resultCode\":2001,\"resultMessage\":\"Already upgraded\"}"
				: "{\"resultCode\":200,\"resultMessage\":\"OK\"}");
	}
}
