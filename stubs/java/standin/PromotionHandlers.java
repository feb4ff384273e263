// Stand-in for the promotion server: promotion list, pages, images and game info, from stubs/standin/promotion.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves what promotions.txt (in the folder below, relative to the working directory) lists:
 * /marblePop the promotion list, /promotion/<page> each page (an image page: its image linked
 * to its link; a web page: its link) and /promotion/<image> the folder's image files,
 * /gameInfo?gameCode= a game's name, package and store URL, /attribution a cross-promotion click
 * (form adKey and gameCode; 400 without them or with adKey 0, else 200 with the clicks this server has
 * had for the adKey). "{base}" in a link is this server.
 */
class PromotionHandlers {
	private static final Path DIR = Paths.get("stubs", "standin", "promotion");
	private static final Map<String, Integer> CLICKS = new ConcurrentHashMap<>();

	static void register(StandInServer server) {
		server.route("/marblePop", PromotionHandlers::promotions);
		server.route("/promotion/", PromotionHandlers::page);
		server.route("/gameInfo", PromotionHandlers::gameInfo);
		server.route("/attribution", PromotionHandlers::attribution);
	}

	/** The file's lines, split into columns, whose first column is or is not "game". */
	private static List<String[]> lines(boolean games) throws IOException {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve("promotions.txt"), StandardCharsets.UTF_8)) {
			String[] columns = line.trim().split("\\s+", games ? 4 : 10);
			if (!line.startsWith("#") && !line.isBlank() && games == columns[0].equals("game")) {
				lines.add(columns);
			}
		}
		return lines;
	}

	private static String base(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	private static void promotions(HttpExchange exchange) throws IOException {
		StringBuilder list = new StringBuilder();
		for (String[] p : lines(false)) {
			list.append(list.length() == 0 ? "" : ",").append("{\"seq\":").append(p[0]).append(",\"webViewLoc\":").append(p[1])
					.append(",\"webViewTypeCd\":").append(StandInServer.quote(p[2])).append(",\"priority\":").append(p[3])
					.append(",\"todayEnableFlag\":").append(StandInServer.quote(p[4]))
					.append(",\"fileUrl\":").append(StandInServer.quote(base(exchange) + "/promotion/" + p[5]))
					.append(p.length > 9 ? ",\"adKey\":" + p[8] + ",\"targetGameCode\":" + StandInServer.quote(p[9]) : "").append('}');
		}
		StandInServer.replyJson(exchange, 200, "{\"resultCode\":200,\"webView\":{\"webViews\":[" + list + "]}}");
	}

	private static void page(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/promotion/".length());
		for (String[] p : lines(false)) {
			if (p[5].equals(name)) {
				String link = p[7].replace("{base}", base(exchange));
				String body = "0".equals(p[2])
						? "<a href=\"" + link + "\"><img src=\"" + base(exchange) + "/promotion/" + p[6] + "\"></a>"
						: "<h1>Promotion " + p[0] + "</h1><a href=\"" + link + "\">Open</a>";
				StandInServer.reply(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>Promotion " + p[0]
						+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		Path image = DIR.resolve(name).normalize();
		boolean found = image.startsWith(DIR) && name.endsWith(".png") && Files.isRegularFile(image);
		StandInServer.reply(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(image) : new byte[0]);
	}

	private static void gameInfo(HttpExchange exchange) throws IOException {
		String code = StandInServer.form(exchange).getOrDefault("gameCode", "");
		for (String[] game : lines(true)) {
			if (game[1].equals(code)) {
				StandInServer.replyJson(exchange, 200, "{\"gameCode\":" + StandInServer.quote(code) + ",\"name\":"
						+ StandInServer.quote(game[3]) + ",\"packageName\":" + StandInServer.quote(game[2])
						+ ",\"storeUrl\":" + StandInServer.quote("market://details?id=" + game[2]) + "}");
				return;
			}
		}
		StandInServer.replyJson(exchange, 404, "{\"resultCode\":404,\"resultMessage\":" + StandInServer.quote("no game " + code) + "}");
	}

	private static void attribution(HttpExchange exchange) throws IOException {
		Map<String, String> form = StandInServer.form(exchange);
		String adKey = form.getOrDefault("adKey", "0");
		String gameCode = form.get("gameCode");
		if (adKey.equals("0") || gameCode == null) {
			StandInServer.replyJson(exchange, 400, "{\"resultCode\":400,\"resultMessage\":\"missing adKey or gameCode\"}");
			return;
		}
		StandInServer.replyJson(exchange, 200, "{\"resultCode\":200,\"adKey\":" + StandInServer.quote(adKey) + ",\"gameCode\":"
				+ StandInServer.quote(gameCode) + ",\"clicks\":" + CLICKS.merge(adKey, 1, Integer::sum) + "}");
	}
}
