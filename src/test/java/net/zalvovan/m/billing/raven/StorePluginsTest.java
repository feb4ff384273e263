/*
 * Tests the onestoreIAP and kakaomarketIAP store plugins through purchase, getRemainTransactions
 * and consumeItems, and checks that both onestore reply converters read the same fields. A
 * purchase starts the plugin's own activity on the host. runStarted builds that activity from the
 * recorded intent and idles the main looper so the listener is called. The static paid flags
 * IapPlugin.paid and Kakao.paid decide the store's answer, and @After resets them. Every listener
 * call appends to results, remaining purchases append to purchases, and last() maps the newest
 * result code back to its IAPResponse constant.
 */
package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.kakao.api.Kakao;
import com.skplanet.dodo.IapPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.plugins.kakaomarket.kakaomarketIAP;
import net.zalvovan.m.billing.raven.plugins.onestore.onestoreIAP;
import net.zalvovan.m.billing.raven.plugins.onestore.utils.ConverterFactory;
import net.zalvovan.m.billing.raven.plugins.onestore.utils.Response;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorePluginsTest {
    /**
     * ITEM is left without its closing brace so callers can finish it: the onestore test appends
     * "}", and KAKAO_ITEM appends user number, key and token fields.
     */
    static final String ITEM = "{\"applicationId\":\"app1\",\"productId\":\"p1\"";
    static final String KAKAO_ITEM = ITEM + ",\"userNo\":\"u1\",\"applicationKey\":\"key\",\"accessToken\":\"token\"}";

    private final Activity host = Robolectric.setupActivity(Activity.class);
    private final List<IAPResult> results = new ArrayList<IAPResult>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final OnPurchaseListener onPurchase = (result, purchase) -> { results.add(result); purchases.add(purchase); };
    private final OnGetRemainTransactionsListener onRemain = (result, list) -> { results.add(result); purchases.addAll(list); };
    private final OnConsumeItemsListener onConsume = (result, list) -> results.add(result);

    @After
    public void unpaid() {
        IapPlugin.paid = false;
        Kakao.paid = false;
    }

    /**
     * Throws if no result was recorded yet; gives null when the code matches no IAPResponse
     * constant.
     */
    private IAPResponse last() {
        IAPResult result = results.get(results.size() - 1);
        for (IAPResponse response : IAPResponse.values()) {
            if (response.getResponse() == result.getResponse()) return response;
        }
        return null;
    }

    /** Runs the store activity that the last purchase started; returns its intent. */
    private Intent runStarted(Class<? extends Activity> store) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the activity
        // started since the previous one.
        Intent started = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(store, started).create();
        // The listener answers only after the work the store activity posts has run.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** A paid purchase is listed as remaining until consumeItems takes it off. */
    private void remainAndConsume(IIAP store) {
        purchases.clear();
        store.getRemainTransactions(host, onRemain);
        assertEquals(IAPResponse.RESPONSE_OK, last());
        assertEquals(1, purchases.size());
        assertEquals("p1", purchases.get(0).getProductId());
        // A copy is handed over because purchases is cleared and refilled by the next
        // getRemainTransactions.
        store.consumeItems(host, new ArrayList<Purchase>(purchases), onConsume);
        assertEquals(IAPResponse.RESPONSE_OK, last());
        purchases.clear();
        store.getRemainTransactions(host, onRemain);
        assertTrue(purchases.isEmpty());
    }

    @Test
    public void onestorePurchaseChecksParametersThenPaysThroughTheStore() {
        onestoreIAP store = new onestoreIAP();
        // Transaction id 0, a null product and an empty product are each refused at once, with no
        // store activity started; the last answer must be PARAMETER_INVALIDATE.
        store.purchase(host, 0, "p1", onPurchase);
        store.purchase(host, 7, null, onPurchase);
        store.purchase(host, 7, "", onPurchase);
        assertEquals(3, results.size());
        assertEquals(IAPResponse.PARAMETER_INVALIDATE, last());
        assertNull(shadowOf(host).getNextStartedActivity());

        // This overload takes the item JSON; its applicationId becomes the appid extra and its
        // productId the pid extra, next to transactionId 41.
        store.purchase(host, ITEM + "}", 41, onPurchase);
        Intent started = runStarted(onestoreIAP.class);
        assertEquals("app1", started.getStringExtra("appid"));
        assertEquals(41, started.getLongExtra("transactionId", 0));
        assertEquals("p1", started.getStringExtra("pid"));
        assertEquals(IAPResponse.MARKET_ERROR, last());
        // results.get(3) is this fourth answer, the one for the unpaid purchase.
        assertTrue(results.get(3).getMessage(), results.get(3).getMessage().contains("unpaid"));

        IapPlugin.paid = true;
        store.purchase(host, 42, "p1", onPurchase);
        runStarted(onestoreIAP.class);
        assertEquals(IAPResponse.RESPONSE_OK, last());
        Purchase paid = purchases.get(purchases.size() - 1);
        assertEquals(42, paid.getTransactionId());
        // A paid onestore purchase keeps its transaction id and gets a receipt of TX followed by
        // digits.
        assertTrue(paid.getReceipt(), paid.getReceipt().matches("TX\\d+"));
        remainAndConsume(store);

        store.consumeItems(host, Collections.<Purchase>emptyList(), onConsume);
        // Consuming an empty list answers NO_DATA instead of RESPONSE_OK.
        assertEquals(IAPResponse.NO_DATA, last());
    }

    @Test
    public void kakaomarketPurchaseGoesThroughThePaymentActivity() {
        kakaomarketIAP store = new kakaomarketIAP();
        store.purchase(host, 7, KAKAO_ITEM, onPurchase);
        // kakaomarket refuses the overload that puts the transaction id first, answering
        // NO_SUPPORTED_API.
        assertEquals(IAPResponse.NO_SUPPORTED_API, last());

        store.purchase(host, KAKAO_ITEM, 43, onPurchase);
        Intent started = runStarted(kakaomarketIAP.class);
        assertEquals("app1", started.getStringExtra("appid"));
        assertEquals(43, started.getLongExtra("transactionId", 0));
        // The whole item JSON travels unchanged in the itemInfo extra.
        assertEquals(KAKAO_ITEM, started.getStringExtra("itemInfo"));
        // Unpaid, kakaomarket answers PURCHASE_CANCELD, where onestore answers MARKET_ERROR.
        assertEquals(IAPResponse.PURCHASE_CANCELD, last());

        Kakao.paid = true;
        store.purchase(host, KAKAO_ITEM, 44, onPurchase);
        runStarted(kakaomarketIAP.class);
        assertEquals(IAPResponse.RESPONSE_OK, last());
        remainAndConsume(store);
    }

    @Test
    public void bothConvertersReadTheSameReply() {
        String reply = "{\"result\":{\"code\":\"0000\",\"message\":\"ok\",\"txid\":\"TX9\",\"receipt\":\"r\","
                + "\"product\":[{\"id\":\"p1\",\"name\":\"Gem\"}]}}";
        // The converter from getConverter() with no argument and the JSON_SIMPLE one must both
        // read code, message, txid, receipt and product, and the product list prints as [p1:Gem].
        Response gson = ConverterFactory.getConverter().fromJson(reply);
        Response json = ConverterFactory.getConverter(ConverterFactory.JSON_SIMPLE).fromJson(reply);
        for (Response.Result result : new Response.Result[] {gson.result, json.result}) {
            assertEquals("0000|ok|TX9|r|[p1:Gem]", result.code + "|" + result.message + "|" + result.txid + "|"
                    + result.receipt + "|" + result.product);
        }
    }
}
