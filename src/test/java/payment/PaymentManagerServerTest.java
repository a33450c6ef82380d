/*
 * Runs PaymentManager's network calls against an in-memory PaymentServer bound to a free local
 * port, with ApiClient pointed at it and RxJava's io scheduler replaced by a TestScheduler. Calls
 * that return a Single, Observable or Completable are read with blocking calls. The async loads
 * and deletes report through BehaviorSubjects, which run() subscribes to before it triggers the
 * queued io work. Each test starts from a fresh server holding its seed clients and orders.
 * tearDown clears the singletons' state, because the manager, the client provider and the order
 * manager all outlive the test instance.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import api.ApiClient;
import clients.ClientInfoProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.BehaviorSubject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import order.Order;
import ordering.OrderManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import paymentsettings.OrderPaymentStorage;
import ru.taximaster.taxophone.TaxophoneApplication;
import ru.taximaster.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.taximaster.taxophone.provider.payment_provider.models.Card;
import ru.taximaster.taxophone.provider.payment_provider.models.CardForGate;
import ru.taximaster.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentCheck;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentMethod;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentOptions;
import server.PaymentServer;

// PaymentManager's server jobs against the payment server stand-in on a free port.
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerServerTest {
    /**
     * PaymentManager is a process-wide singleton, so state left by one test carries into the next
     * unless tearDown resets it.
     */
    private final PaymentManager manager = PaymentManager.getInstance();
    /**
     * Installed as the io scheduler in setUp, so work scheduled on Schedulers.io() runs only when
     * triggerActions is called. This lets a test subscribe to a subject before anything is
     * emitted.
     */
    private final TestScheduler io = new TestScheduler();
    private PaymentServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port. start() returns the port chosen, and it becomes
        // ApiClient's base URL so the manager's calls reach this server.
        server = new PaymentServer(0);
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.start() + "/");
        // From here on, every request for the io scheduler gets the TestScheduler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
    }

    @After
    public void tearDown() {
        // Stops the server first and then restores RxJava's default schedulers. After that it
        // clears the manager, its caches, the client list, the current client id (set to -1), the
        // current order and the in-progress flag.
        server.stop();
        RxJavaPlugins.reset();
        manager.reset();
        manager.resetCaches();
        ClientInfoProvider.getInstance().setClients(Collections.emptyList());
        ClientInfoProvider.getInstance().setCurrentClientId(-1);
        OrderManager.getInstance().setCurrentOrder(null);
        OrderManager.getInstance().setOrderInProgress(false);
    }

    /**
     * Editor over the gate_settings preferences that tests flip (driverMode, cardAccepted,
     * paymentMode, bonusSystem). Callers commit() so the value is written synchronously before the
     * next manager call.
     */
    private static SharedPreferences.Editor gate() {
        return TaxophoneApplication.getApplication().getSharedPreferences("gate_settings", Context.MODE_PRIVATE).edit();
    }

    /**
     * Only the number is set. The server derives the name from the last four digits
     * (4111111111111111 gives •1111) and refuses a number shorter than four digits.
     */
    private static CardForGate card(String number) {
        CardForGate card = new CardForGate();
        card.number = number;
        return card;
    }

    /**
     * Gson reads the unquoted JSON the tests write, such as {id: 1001, clientId: 1}.
     */
    private static Order order(String json) {
        return new Gson().fromJson(json, Order.class);
    }

    private static List<String> ids(List<Card> cards) {
        List<String> ids = new ArrayList<>();
        for (Card card : cards) {
            ids.add(card.getId());
        }
        return ids;
    }

    /**
     * Subscribes first and then runs every action queued on the io TestScheduler, so whatever the
     * just-started load or delete emits is recorded.
     */
    private TestObserver<Boolean> run(BehaviorSubject<Boolean> subject) {
        TestObserver<Boolean> observer = subject.test();
        io.triggerActions();
        return observer;
    }

    /**
     * Binds two cards to the user's own list as c1 and c2. The server keeps insertion order, so
     * lists come back as [c1, c2].
     */
    private void bindTwoCards() {
        manager.fetchCard(card("4111111111111111"), "c1").blockingGet();
        manager.fetchCard(card("5500000000000004"), "c2").blockingGet();
    }

    @Test
    public void cardListIsLoadedCachedAndPolledForChanges() {
        gate().putBoolean("driverMode", true).commit();
        bindTwoCards();
        // With the cache emptied, the next list asserted has to come from the network load, and
        // getCardList must then hold that result.
        manager.clearCardCache();

        assertEquals(Arrays.asList("c1", "c2"), ids(manager.loadCardsFromNetwork(true).blockingGet()));
        assertEquals(Arrays.asList("c1", "c2"), ids(manager.getCardList()));

        manager.loadCardsAsync();
        // The server reports changed=false when the hash it receives equals the hash of its id
        // list. With [c1, c2] cached and nothing new, the subject therefore emits false.
        run(manager.getLoadSubject()).assertValue(false);
        // A third card makes the server's list [c1, c2, c3], whose hash no longer matches. The
        // next poll emits true and the cache ends up holding all three.
        manager.fetchCard(card("2200000000000004"), "c3").blockingGet();
        manager.clearCardCache();
        manager.loadCardsAsync();
        run(manager.getLoadSubject()).assertValue(true);
        assertEquals(Arrays.asList("c1", "c2", "c3"), ids(manager.getCardList()));
    }

    @Test
    public void cardActionsChangeServerAndCache() {
        bindTwoCards();
        // true means the server found the card. The cached copy is expected to change too, so the
        // first card shows enabled=false without a reload.
        assertTrue(manager.setCardEnabled("c1", false).blockingGet());
        assertFalse(manager.getCardList().get(0).enabled);
        PaymentCheck check = new PaymentCheck();
        check.cardId = "c1";
        // The server's check answers true only for a known, enabled card, so the just-disabled c1
        // gives false and c2 gives true.
        assertFalse(manager.checkSberCardStatus(check).blockingGet());
        check.cardId = "c2";
        assertTrue(manager.checkSberCardStatus(check).blockingGet());
        // An empty id fails the returned Single with IllegalArgumentException rather than throwing
        // from the call itself.
        manager.setCardEnabled("", true).test().assertError(IllegalArgumentException.class);
        // Each name is a bullet plus the last four digits, joined with ", " in binding order.
        assertEquals("•1111, •0004", manager.loadCardNames().blockingGet());

        // Deletes c2. The subject emits true after the server removes the card, and the cached
        // list drops it as well.
        manager.deleteCardAsync(manager.getCardList().get(1));
        run(manager.getDeleteSubject()).assertValue(true);
        assertEquals(Collections.singletonList("c1"), ids(manager.getCardList()));
        gate().putBoolean("driverMode", true).commit();
        // A fresh network load shows the server itself no longer has c2, not only the cache.
        assertEquals(Collections.singletonList("c1"), ids(manager.loadCardsFromNetwork(true).blockingGet()));

        // Sberbank preferences and the flag are set before binding. The server builds the deep
        // link from the one it receives plus "?card=" and the new card id, so only the prefix is
        // checked.
        gate().putBoolean("cardAccepted", true).putString("paymentMode", "sberbank").commit();
        manager.setUseSberbank(true);
        assertTrue(manager.createSberPayCard(card("2200111122223333")).blockingGet().deepLink
                .startsWith("taxophone://sberpay?card="));
    }

    @Test
    public void paidOrderIsSeenCompletedAndItsStoredStatusCleared() {
        Order order = order("{id: 1001, clientId: 1}");
        manager.fetchCard(card("4111111111111111"), "c1").blockingGet();
        // Order 1001 is priced 500 in the server's seed. Paying 200 leaves it "waiting", so the
        // result is not completed.
        assertFalse(manager.fetchTaxiPaymentCached("1001", "c1", 200).blockingFirst().isCompleted());
        assertFalse(manager.loadPaymentOptionSingleAlt(order, false).blockingFirst().isCompleted());
        // While order 1001 is unpaid, the manager is expected to keep a stored payment entry for
        // it.
        assertTrue(OrderPaymentStorage.hasPayment(1001));

        // Another 300 brings the paid total to 500, which meets the price, so the status is
        // "completed" and the stored entry must be gone.
        assertTrue(manager.fetchTaxiPaymentCached("1001", "c1", 300).blockingFirst().isCompleted());
        assertTrue(manager.loadPaymentOptionSingleAlt(order, false).blockingFirst().isCompleted());
        assertFalse(OrderPaymentStorage.hasPayment(1001));
    }

    @Test
    public void cashlessPaymentSettlesItsTransactionAndTipsAreKept() {
        // Order 1002 costs 300. Creating the cashless transaction pays nothing, so it and the
        // cached copy start unpaid.
        assertFalse(manager.createCashlessPayment("1002", 300).blockingGet().paid);
        assertFalse(manager.fetchCashlessCached("1002").blockingFirst().paid);
        // Paying 300 completes the order, and the server marks the order's latest cashless
        // transaction paid. The next cached read therefore shows paid.
        assertTrue(manager.fetchCashlessPaymentCached("1002", 300).blockingFirst().isCompleted());
        assertTrue(manager.fetchCashlessCached("1002").blockingFirst().paid);

        // The server keeps only the latest tips transaction per order, so the cached read must
        // return the one just created.
        String tipId = manager.createTipsTransaction("1002", 50).blockingGet().id;
        assertEquals(tipId, manager.fetchTipsCached("1002").blockingFirst().id);
    }

    @Test
    public void tipFromBonusesLowersTheBalanceWhichOnlyBisysReports() {
        Order order = order("{id: 1002, clientId: 1}");
        // Client 1 starts with 500 bonuses, so a tip of 120 leaves 380 on the server. applyTip
        // hands back the same Order object.
        assertSame(order, manager.applyTip(order, "1002", 120).blockingGet());
        // Without bonusSystem set to bisys, the expected balance is 0 even though the server holds
        // 380.
        assertEquals(0, manager.loadBonusInfo("1002").blockingGet().balance, 0);

        gate().putString("bonusSystem", "bisys").commit();
        assertEquals(380, manager.loadBonusInfo("1002").blockingGet().balance, 0);
        // getBonusInfo returns the info from the last load without another call.
        assertEquals(380, manager.getBonusInfo().balance, 0);
    }

    @Test
    public void paymentSummaryReachesTheServerAndSyncsTheClient() {
        // A client flagged needsSync, made current, so the summary step has a client to sync.
        ClientInfoProvider.getInstance().setClients(Collections.singletonList(
                new Gson().fromJson("{id: 1, needsSync: true}", ClientInfo.class)));
        ClientInfoProvider.getInstance().setCurrentClientId(1);
        // The options object is shared with the manager, so the setters below feed
        // preparePaymentSummary directly.
        PaymentOptions options = manager.getPaymentOptions();
        options.setPartialPayment(true);
        options.setTopUpRemainder(true);
        options.setOrderPrice(500);
        options.setBalance(120);

        manager.preparePaymentSummary(true, false).blockingAwait();
        JsonObject summary = server.summaries.get(0);
        assertEquals(120, summary.get("balance").getAsDouble(), 0);
        // The top-up is the price less the balance: 500 - 120 = 380.
        assertEquals(380, summary.get("topUp").getAsDouble(), 0);
        assertTrue(summary.get("full").getAsBoolean());
        assertFalse(summary.get("completed").getAsBoolean());
        // The server holds 150 for client 1, and the synced client now shows that balance.
        assertEquals(150, ClientInfoProvider.getInstance().getCurrentClient().getBalance(), 0);

        manager.prepareSberPayment(10, 20, 30, 40, false).blockingAwait();
        assertTrue(server.summaries.get(1).get("completed").getAsBoolean());
        // The top-up amount ends up as 30, the third argument given to prepareSberPayment.
        assertEquals(30, options.getTopUpAmount(), 0);
    }

    @Test
    public void walletTransactionsFollowOrderAndSelection() {
        // With no current order there is no transaction, and Google Pay counts as ready.
        assertSame(GpayTransaction.EMPTY_TRAN, manager.getGpayTransaction().blockingGet());
        assertTrue(manager.checkGpayReady().blockingGet());

        OrderManager.getInstance().setCurrentOrder(order("{id: 1001, uid: a1001}"));
        OrderManager.getInstance().setOrderInProgress(true);
        manager.getPaymentOptions().setPaymentMethod(PaymentMethod.GPAY);
        // With order 1001 in progress and GPAY chosen, a transaction for that order is created and
        // stored on the shared options.
        GpayTransaction transaction = manager.getGpayTransaction().blockingGet();
        assertEquals(1001, transaction.orderId);
        assertSame(transaction, manager.getPaymentOptions().getGpayTransaction());
        assertFalse(manager.checkGpayReady().blockingGet());
        assertFalse(OrderPaymentStorage.hasStoredCard("1001"));

        // Paying through the wallet marks the matching wallet transaction paid and pays 500 toward
        // order 1001. After that Google Pay is ready again and a card is stored for the order.
        manager.createGpayTransaction(new PaymentOptions.GpayCardInfo("VISA", "1111"), "token", 500).blockingGet();
        assertTrue(manager.checkGpayReady().blockingGet());
        assertTrue(OrderPaymentStorage.hasStoredCard("1001"));

        OrderManager.getInstance().setOrderInProgress(false);
        manager.getPaymentOptions().setPaymentMethod(PaymentMethod.SBERPAY);
        gate().putBoolean("cardAccepted", true).commit();
        // With no order in progress and SberPay chosen, the transaction is for the sberpay system.
        assertEquals("sberpay", manager.getGpayTransaction().blockingGet().paymentSystem);
        assertFalse(manager.checkAvailability().blockingGet());
    }

    @Test
    public void refusalsReachTheCaller() {
        manager.createSberPayCard(card("2200111122223333")).blockingGet();
        // The stand-in answers null for a card already bound. RxJava 2's fromCallable refuses the
        // null before requireResult sees it, so the caller gets that error instead of IOException.
        manager.createSberPayCard(card("2200111122223333")).test().assertNoValues().assertError(Throwable.class);

        Card unknown = new Gson().fromJson("{id: nope}", Card.class);
        // The server answers false for an unknown id, and the subject is expected to carry an
        // IOException instead.
        manager.deleteCardAsync(unknown);
        run(manager.getDeleteSubject()).assertError(IOException.class);
        // A failed delete must not leave the deleting flag set.
        assertFalse(manager.isDeleting());

        manager.fetchCard(card("4111111111111111"), "c1").blockingGet();
        manager.setCardEnabled("c1", false).blockingGet();
        // Paying with the disabled c1 is refused with code 158, which isCardError recognises.
        manager.fetchTaxiPaymentCached("1001", "c1", 100).test().assertError(manager::isCardError);
        // The refused payment left error 158 on order 1001. The server's status keeps returning
        // that error even though c1 still exists, so this load fails with a card error too.
        manager.loadPayment("1001", "c1").test().assertError(manager::isCardError);
    }
}
