// Stand-in for the platform's web pages: notice, customer support and coupon (a code rewards once).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /notice and /customerSupport show a page for the form's "command". /coupon shows a form for a
 * code, with the form's "message" above it; /coupon/use redirects to the reward link for a code
 * not used before (then it is used), else to the failure link with code 400 (no code) or 409 (used),
 * each link's "action=" leading back to /coupon with a message.
 */
class WebViewHandlers {
	private final Set<String> used = ConcurrentHashMap.newKeySet();

	static void register(StandInServer server) {
		WebViewHandlers handlers = new WebViewHandlers();
		server.route("/notice", exchange -> page(exchange, "Notice", text(exchange, "command")));
		server.route("/customerSupport", exchange -> page(exchange, "Customer support", text(exchange, "command")));
		server.route("/coupon", handlers::coupon);
	}

	private void coupon(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/coupon/use")) {
			page(exchange, "Coupon", text(exchange, "message")
					+ "<form action=\"/coupon/use\"><input name=\"code\"><input type=\"submit\" value=\"Use\"></form>");
			return;
		}
		String code = StandInServer.form(exchange).getOrDefault("code", "").trim();
		String back = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/coupon?message=";
		String link = code.isEmpty() ? "http://receiveRewardFail?code=400&action=" + back + encode("Enter a code.")
				: !used.add(code) ? "http://receiveRewardFail?code=409&action=" + back + encode("Coupon " + code + " was used before.")
				: "http://receiveRewardOk?action=" + back + encode("Coupon " + code + " used.");
		exchange.getResponseHeaders().set("Location", link);
		StandInServer.reply(exchange, 302, "text/plain", new byte[0]);
	}

	/** The form's field as a paragraph of HTML, or "" without it. */
	private static String text(HttpExchange exchange, String field) throws IOException {
		String value = StandInServer.form(exchange).get(field);
		return value == null ? "" : "<p>" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>";
	}

	private static void page(HttpExchange exchange, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
		StandInServer.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
