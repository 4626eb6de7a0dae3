/*
 * Drives CocosManager's billing calls on the fresh game Activity from SdkTestBase and checks the
 * JSON answered for each callback index. Products and purchases are registered through
 * BillingClient's test hooks. The main looper is then idled past the delayed backend sync (800
 * ms), consume (3 s) and retry steps. Their outcome is read from log lines under the SDK's tag and
 * from the Firestore collections where refused orders are kept.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seldalia.nativesdk.manager.BillingSetupListener;
import com.seldalia.nativesdk.manager.PayManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

public class BillingTest extends SdkTestBase {
    private static final String BACKEND = "http://127.0.0.1:18080";

    /**
     * JUnit runs this after SdkTestBase.startGame. It empties the static product cache and the
     * stored Firestore collections that an earlier test may have filled. It turns logging on
     * because logged() can count only what the SDK writes.
     */
    @Before
    public void resetBilling() {
        BillingClient.resetTestData();
        PayManager.productCache.clear();
        // Takes the lock on the map itself, the same one firestoreDoc holds while reading.
        synchronized (FirebaseFirestore.collections) {
            FirebaseFirestore.collections.clear();
        }
        CocosManager.enableLog(true);
    }

    @After
    public void quiet() {
        CocosManager.enableLog(false);
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due, so delayed
     * sync, consume and retry steps run without real waiting.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Matches anywhere in the message. Callers compare with an exact count, so a duplicated sync
     * or an extra retry makes await time out rather than pass.
     */
    private static int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("POTATO_PLAY_LOG")) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    /**
     * Gives null when the collection is absent or empty. With several documents, the map's
     * iteration order decides which one is shown.
     */
    private static String firestoreDoc(String collection) {
        synchronized (FirebaseFirestore.collections) {
            Map<String, Map<String, Object>> docs = FirebaseFirestore.collections.get(collection);
            return docs == null || docs.isEmpty() ? null : docs.values().iterator().next().toString();
        }
    }

    /**
     * The amount is in millionths: 1990000 comes back as price 1.99, next to the formatted text
     * "$1.99".
     */
    private static void addGems() {
        BillingClient.addTestProduct("gems_100", "inapp", "$1.99", 1990000, "USD");
    }

    @Test
    public void unpaidByDefault() throws Exception {
        // All five calls are queued before settle, and no product is registered. Setup and the
        // three lists answer 0, while buying gets 68603, the code purchaseBranches expects for the
        // unregistered "nope".
        CocosManager.onReady("1");
        CocosManager.getCatalogAsync("gems_100,gems_500", "2");
        CocosManager.getPurchasesAsync("3");
        CocosManager.getPurchasesHistoryAsync("4");
        CocosManager.purchaseAsync("gems_100", "5");
        settle();
        assertEquals("{\"code\":0,\"data\":{}}", answer("1").toString());
        assertEquals("{\"code\":0,\"data\":[]}", answer("2").toString());
        assertEquals("{\"code\":0,\"data\":[]}", answer("3").toString());
        assertEquals("{\"code\":0,\"data\":[]}", answer("4").toString());
        assertEquals(68603, answer("5").getInt("code"));
    }

    @Test
    public void catalogCarriesFormattedPrices() throws Exception {
        addGems();
        // A comma decimal and a trailing symbol check that the symbol is found after the amount
        // too.
        BillingClient.addTestProduct("gems_500", "inapp", "4,99 €", 4990000, "EUR");
        // The unregistered "nope" is left out, and the two entries keep the requested order.
        CocosManager.getCatalogAsync("gems_100,gems_500,nope", "1");
        JSONObject answer = awaitAnswer("1");
        assertEquals(0, answer.getInt("code"));
        JSONArray list = answer.getJSONArray("data");
        assertEquals(2, list.length());
        JSONObject first = list.getJSONObject(0);
        assertEquals("gems_100", first.getString("productID"));
        assertEquals(1.99, first.getDouble("price"), 1e-9);
        assertEquals("$1.99", first.getString("fullPrice"));
        assertEquals("USD", first.getString("priceCurrencyCode"));
        assertEquals("$", first.getString("priceCurrencySymbol"));
        assertEquals("€", list.getJSONObject(1).getString("priceCurrencySymbol"));
        assertEquals(4.99, list.getJSONObject(1).getDouble("price"), 1e-9);
    }

    @Test
    public void paidPurchaseIsSyncedListedAndConsumed() throws Exception {
        addGems();
        BillingClient.setNextPurchaseSucceeds(true);
        // The third argument comes back as developerPayload. Without setNextPurchaseSucceeds the
        // flow ends cancelled, as purchaseBranches shows.
        CocosManager.purchaseExtAsync("gems_100", "1", "player-7");
        JSONObject answer = awaitAnswer("1");
        assertEquals(0, answer.getInt("code"));
        JSONObject bought = answer.getJSONArray("data").getJSONObject(0);
        assertEquals("gems_100", bought.getString("productID"));
        assertEquals("player-7", bought.getString("developerPayload"));
        assertFalse(bought.getBoolean("isConsumed"));
        String token = bought.getString("purchaseToken");
        String orderId = bought.getString("paymentID");
        assertTrue(bought.getString("signedRequest").contains("--GP--"));

        // The order is synced to the backend 800 ms after the purchase is reported.
        idle(800);
        await(() -> logged("Sync Order OK: " + orderId) == 1);

        CocosManager.getPurchasesAsync("2");
        CocosManager.getPurchasesHistoryAsync("3");
        settle();
        // Before the consume, the purchase is listed both as current and in the history.
        assertEquals(token, answer("2").getJSONArray("data").getJSONObject(0).getString("purchaseToken"));
        assertEquals(token, answer("3").getJSONArray("data").getJSONObject(0).getString("purchaseToken"));

        CocosManager.consumePurchaseAsync(token, "4");
        answer = awaitAnswer("4");
        assertEquals(0, answer.getInt("code"));
        assertEquals(token, answer.getJSONObject("data").getString("purchaseToken"));
        // The consume reaches the backend 3 s later and finds the synced order.
        idle(3000);
        await(() -> logged("Consume Order OK: " + orderId) == 1);
        // No document in either collection means neither step was refused and stored for a retry.
        assertNull(firestoreDoc("OrderSync"));
        assertNull(firestoreDoc("OrderConsume"));

        CocosManager.getPurchasesAsync("5");
        CocosManager.getPurchasesHistoryAsync("6");
        settle();
        // After the consume, the purchase leaves the current list but stays in the history.
        assertEquals(0, answer("5").getJSONArray("data").length());
        assertEquals(1, answer("6").getJSONArray("data").length());
    }

    @Test
    public void purchaseBranches() throws Exception {
        addGems();
        CocosManager.purchaseAsync("", "1");
        CocosManager.purchaseAsync("nope", "2");
        CocosManager.purchaseAsync("gems_100", "3");
        settle();
        assertEquals(68604, answer("1").getInt("code"));
        assertEquals(68603, answer("2").getInt("code"));
        // The flow is cancelled unless the test says otherwise: USER_CANCELED is 1.
        assertEquals("{\"code\":1,\"data\":{}}", answer("3").toString());

        // Owning an unconsumed gems_100 makes a second purchase answer 68617. A token with no
        // purchase behind it gets 68618 on consume.
        BillingClient.addTestPurchase(activity.getPackageName(), "gems_100");
        CocosManager.purchaseAsync("gems_100", "4");
        CocosManager.consumePurchaseAsync("unknown-token", "5");
        settle();
        assertEquals(68617, answer("4").getInt("code"));
        assertEquals(68618, answer("5").getInt("code"));
    }

    @Test
    public void everyCallAnswers68601WhenNotConnected() throws Exception {
        // Ends the connection of the existing client, so no reconnect has happened yet. The loop
        // passes the index as the assertion message so a failure names the call.
        PayManager.getInstance().billingClient.endConnection();
        CocosManager.getCatalogAsync("gems_100", "1");
        CocosManager.purchaseAsync("gems_100", "2");
        CocosManager.consumePurchaseAsync("t", "3");
        CocosManager.getPurchasesAsync("4");
        CocosManager.getPurchasesHistoryAsync("5");
        settle();
        for (String index : new String[]{"1", "2", "3", "4", "5"}) {
            assertEquals(index, "{\"code\":68601,\"data\":{}}", answer(index).toString());
        }
    }

    @Test
    public void onReadyWaitsForSetupAndFollowsReconnects() throws Exception {
        PayManager manager = PayManager.getInstance();
        // As at process start, before the setup has finished: the call is queued.
        PayManager.lastResponseCode = 68601;
        // While lastResponseCode is 68601 the call waits in pendingRequests, so no answer exists
        // after settle. Starting the connection with a BillingSetupListener flushes the queue with
        // 0.
        CocosManager.onReady("1");
        settle();
        assertNull(answer("1"));
        manager.billingClient.startConnection(new BillingSetupListener(manager));
        settle();
        assertEquals("{\"code\":0,\"data\":{}}", answer("1").toString());
        assertTrue(manager.pendingRequests.isEmpty());

        // A disconnect is answered at once, and the reconnect 3 s later restores 0.
        new BillingSetupListener(manager).onBillingServiceDisconnected();
        // Checked without settle: after a disconnect the answer is written before onReady returns.
        CocosManager.onReady("2");
        assertEquals(68609, answer("2").getInt("code"));
        // Idling 3 s runs the scheduled reconnect, which retryCount records as a single retry.
        idle(3000);
        CocosManager.onReady("3");
        assertEquals(0, answer("3").getInt("code"));
        assertEquals(1, manager.retryCount);
    }

    @Test
    public void refusedOrdersAreStoredAndRetried() throws Exception {
        addGems();
        // The backend is down while the purchase is synced: round 0 fails and is stored.
        BackendServer.start(BACKEND).stop();
        String orderId;
        try {
            BillingClient.setNextPurchaseSucceeds(true);
            CocosManager.purchaseAsync("gems_100", "1");
            orderId = awaitAnswer("1").getJSONArray("data").getJSONObject(0).getString("paymentID");
            idle(800);
            await(() -> logged("orderSync fail") == 1 && firestoreDoc("OrderSync") != null);
            assertTrue(firestoreDoc("OrderSync").contains("errorData"));
        } finally {
            BackendServer.start(BACKEND);
        }
        // The retry 5 s later reaches the backend again.
        idle(5000);
        await(() -> logged("Sync Order OK: " + orderId) == 1);

        // A purchase the backend never saw: the consume is refused, stored once, retried 4 times.
        Purchase unknown = BillingClient.addTestPurchase(activity.getPackageName(), "gems_100");
        CocosManager.consumePurchaseAsync(unknown.getPurchaseToken(), "2");
        // The consume answers 0 at once; the backend refusal appears only later in the log and in
        // the stored document.
        assertEquals(0, awaitAnswer("2").getInt("code"));
        idle(3000);
        await(() -> logged("orderConsume fail") == 1 && firestoreDoc("OrderConsume") != null);
        assertTrue(firestoreDoc("OrderConsume").contains("order not found"));
        // The gaps between retries. After gap i the failures total i + 2: the first at 3 s plus i
        // + 1 retries, so 3 after the 20000 ms gap. attempts is a fresh local each pass so the
        // lambda can capture it.
        int[] delays = {5000, 20000, 60000, 120000};
        for (int i = 0; i < delays.length; i++) {
            idle(delays[i]);
            int attempts = i + 2;
            await(() -> logged("orderConsume fail") == attempts);
        }
        // Five more idle minutes without a sixth failure show that no further retry runs in that
        // span.
        idle(300000);
        settle();
        assertEquals(5, logged("orderConsume fail"));
    }
}
