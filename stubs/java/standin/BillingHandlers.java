// Stand-in for the billing front server: PayView's front page, whose buttons call PayView's "IAP" JavaScript bridge.
package standin;

import java.nio.charset.StandardCharsets;

/**
 * GET /billing/pay?gameCd=..&userAccount=..&storeType=..&osCd=..&languageCd=..&orientaion=.. serves
 * the page. Buy calls IAP.requestPay(productId, payload), with a new payload each time; PayView
 * answers by calling responsePay(code, payload) ("SDK.PS" paid, "SDK.PF..." not); Close calls
 * IAP.closeView().
 */
final class BillingHandlers {
	static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>Shop</title></head>"
			+ "<body style=\"font-family:sans-serif;background:#fff;color:#222\">"
			+ "<p id=\"who\"></p>"
			+ "<p><input id=\"pid\" value=\"p1\"> <button onclick=\"buy()\">Buy</button>"
			+ " <button onclick=\"IAP.closeView()\">Close</button></p>"
			+ "<p id=\"msg\"></p><script>"
			+ "var q=new URLSearchParams(location.search),n=0;"
			+ "document.getElementById('who').textContent=q.get('gameCd')+' / '+q.get('userAccount')+' / '+q.get('storeType');"
			+ "function showMessage(m){document.getElementById('msg').textContent=m;}"
			+ "function buy(){n++;showMessage('paying...');IAP.requestPay(document.getElementById('pid').value,'payload-'+n);}"
			+ "function responsePay(code,payload){showMessage(payload+': '+(code=='SDK.PS'?'paid':'not paid ('+code+')'));}"
			+ "</script></body></html>";

	private BillingHandlers() {
	}

	static void register(StandInServer server) {
		server.route("/billing/pay", exchange -> StandInServer.reply(exchange, 200, "text/html; charset=utf-8",
				PAGE.getBytes(StandardCharsets.UTF_8)));
	}
}
