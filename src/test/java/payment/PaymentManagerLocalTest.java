/*
 * Exercises the PaymentManager singleton under Robolectric against the real application. It covers
 * card bookkeeping per crew, client and order; tip and discount arithmetic; the summary posted to
 * a local PaymentServer; currency formatting; payment availability rules; and the resets.
 * PaymentManager, ClientInfoProvider, OrderManager, CrewProvider, CrewTypeProvider and
 * LocaleProvider are process-wide singletons, so resetSingletons puts each back after every test.
 * JSON fixtures are parsed with Gson, whose lenient reading accepts the unquoted keys and values
 * used here.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import api.ApiClient;
import clients.ClientInfoProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import crews.CrewProvider;
import crewtypes.CrewTypeProvider;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import locale.LocaleProvider;
import order.Order;
import ordering.OrderManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import paymentsettings.CardStorage;
import ru.taximaster.taxophone.TaxophoneApplication;
import ru.taximaster.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.taximaster.taxophone.provider.crew_types_provider.models.CrewType;
import ru.taximaster.taxophone.provider.payment_provider.models.Card;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentMethod;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentOptions;
import server.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerLocalTest {
    /**
     * JUnit makes a new instance per test, so options is whatever PaymentOptions object the
     * manager holds when that test starts; resetSession later swaps it.
     */
    private final PaymentManager pm = PaymentManager.getInstance();
    private final PaymentOptions options = pm.getPaymentOptions();

    @After
    public void resetSingletons() {
        pm.reset();
        pm.resetCaches();
        pm.setSberPayAvailable(false);
        clients().setClients(Collections.emptyList());
        clients().setCurrentClientId(-1);
        clients().setAvailable(false);
        OrderManager.getInstance().setCurrentOrder(null);
        CrewProvider.getInstance().setCurrentCrewId(null);
        CrewTypeProvider.getInstance().setSelectedCrewType(null);
        LocaleProvider.getInstance().setLocale(Locale.getDefault());
    }

    private static <T> T json(String text, Class<T> type) {
        return new Gson().fromJson(text, type);
    }

    /**
     * Writes straight to the app's named preferences; the tests call commit() so each value is
     * stored before the manager reads it.
     */
    private static SharedPreferences.Editor prefs(String name) {
        return TaxophoneApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    /**
     * Registers the client and makes its id current, the two steps the client-based rules read.
     */
    private static void setClient(String client) {
        ClientInfo info = json(client, ClientInfo.class);
        clients().putClient(info);
        clients().setCurrentClientId(info.getId());
    }

    private static ClientInfoProvider clients() {
        return ClientInfoProvider.getInstance();
    }

    @Test
    public void cardBookkeepingRoundTrips() {
        pm.saveCardForCrew("t1", 5);
        pm.saveCardType("card", 5);
        assertEquals("card", pm.getCardTypeForCrew(5));
        // Clearing yields an empty string for a crew, but null for a client below.
        pm.clearCardForCrew(5);
        assertEquals("", pm.getCardTypeForCrew(5));

        pm.saveCardForClient(7, "c7");
        assertEquals("c7", pm.getCardForClient(7));
        pm.clearCardForClient(7);
        assertNull(pm.getCardForClient(7));

        // Order/crew values need a current order.
        Order order = json("{id: 1001}", Order.class);
        pm.setCardActive(true);
        // With no current order, the card is not allowed even though it was just set active.
        assertFalse(pm.isCardAllowedForClient());
        OrderManager.getInstance().setCurrentOrder(order);
        CrewProvider.getInstance().setCurrentCrewId("crew9");
        pm.setCardActive(true);
        pm.saveCardForOrder(1001, "crew9");
        assertTrue(pm.isCardAllowedForClient());
        assertTrue(pm.isCardPresent(1001));
        // The stored card's id differs from the crew id only in letter case, and isCardEnabled
        // still reports true.
        CardStorage.setCards(Arrays.asList(json("{id: CREW9, sberCard: true}", Card.class)));
        assertTrue(pm.isCardEnabled());
        // clearCardTypes on the order drops the card recorded for that order id.
        pm.clearCardTypes(order);
        assertFalse(pm.isCardPresent(1001));
    }

    @Test
    public void tipAndDiscountAmounts() {
        options.setOrderPrice(500);
        pm.setTipAmount(700);
        // The expected values match 800 − 500 here and, once the tip of 700 is clamped to the 120
        // limit, 500 − 120 = 380.
        assertEquals(300, pm.getTipWithDiscount(800), 0);
        pm.setTipLimit(120);
        pm.clampTipToLimit();
        assertEquals(380, pm.getTipWithDiscount(500), 0);
        options.setMaxDiscount(900);
        // 900 is set, but 500, the order price, comes back.
        assertEquals(500, pm.getMaxDiscount(), 0);

        setClient("{id: 1, discountAllowed: true}");
        CrewTypeProvider.getInstance().setSelectedCrewType(json("{id: 3}", CrewType.class));
        pm.setTipsAmount(40);
        assertEquals(40, pm.getDiscount(), 0);
        // A negative tips amount gives a discount of 0, while a client without discountAllowed
        // gives -1 below.
        pm.setTipsAmount(-30);
        assertEquals(0, pm.getDiscount(), 0);
        pm.setTipsApplied(true);
        assertTrue(pm.isTariffAllowed());
        setClient("{id: 2}");
        assertEquals(-1, pm.getDiscount(), 0);
        assertFalse(pm.isTariffAllowed());
    }

    @Test
    public void paymentSummaryGivesTheRemainderToOneAmount() throws Exception {
        // Port 0 lets the server pick a free port, and start() returns it for the base URL. The
        // finally block stops the server even if a step throws.
        PaymentServer server = new PaymentServer(0);
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.start() + "/");
        try {
            options.setOrderPrice(500);
            options.setBalance(120);
            options.setTipsAmount(10);
            options.setPartialPayment(true);
            options.setSummaryRemainder(true);
            options.setTipsRemainder(true);
            options.setPaymentMethod(PaymentMethod.CASHLESS);
            // Price 500 less balance 120 is 380. With partial payment on, cashless puts the 380
            // into summary and cash puts it into tips. Without partial payment, only the 10 set as
            // tips is sent.
            pm.preparePaymentSummary(false, false).blockingAwait();
            options.setPaymentMethod(PaymentMethod.CASH);
            pm.preparePaymentSummary(false, false).blockingAwait();
            options.setPartialPayment(false);
            pm.preparePaymentSummary(false, false).blockingAwait();
        } finally {
            server.stop();
        }
        StringBuilder sent = new StringBuilder();
        for (JsonObject s : server.summaries) {
            sent.append(s.get("summary") + "/" + s.get("tips") + "/" + s.get("topUp") + " ");
        }
        assertEquals("380.0/0.0/0.0 0.0/380.0/0.0 0.0/10.0/0.0 ", sent.toString());
    }

    @Test
    public void amountsFollowCurrencyAndLocale() {
        // The symbol is a format pattern, so the locale decides the decimal separator: ru gives
        // 12,50 and US gives 12.50.
        prefs("gate_settings").putString("currencySymbol", "%.2f ₽").putString("currencyName", "JPY").commit();
        LocaleProvider.getInstance().setLocale(new Locale("ru"));
        assertEquals("12,50 ₽", pm.formatAmountWithCurrency(12.5));
        LocaleProvider.getInstance().setLocale(Locale.US);
        assertEquals("12.50 ₽", pm.formatAmountWithCurrency(12.5));
        // With the JPY currency name, the manager reports 0 digits and formatAmount shows 12.5 as
        // 13; an empty name falls back to 2 digits.
        assertEquals("13", pm.formatAmount(12.5));
        assertEquals(0, pm.getCurrencyDigits());
        prefs("gate_settings").putString("currencyName", "").commit();
        assertEquals(2, pm.getCurrencyDigits());
    }

    @Test
    public void paymentRulesFollowClientAndSettings() {
        prefs("gate_settings").putBoolean("sberPayEnabled", true).putBoolean("inTaxiMode", true).commit();
        pm.setSberPayAvailable(true);
        assertTrue(pm.canUseSberPay());
        // A null client is reported as not payable here, even with the gate settings on.
        assertFalse(pm.isClientPaymentAvailable(null));
        setClient("{id: 1, type: INDIVIDUAL, personal: true}");
        assertTrue(pm.canUseSberPay());
        assertTrue(pm.isCurrentClientPaymentAvailable());
        // A personal client with cardPaymentAllowed, parsed inline without an id, is still
        // reported as not payable.
        assertFalse(pm.isClientPaymentAvailable(json("{personal: true, cardPaymentAllowed: true}", ClientInfo.class)));
        setClient("{id: 2, corporate: true}");
        // A corporate current client loses canUseSberPay yet keeps current-client payment; a
        // corporate provider client passed in directly is reported unavailable.
        assertFalse(pm.canUseSberPay());
        assertTrue(pm.isCurrentClientPaymentAvailable());
        assertFalse(pm.isClientPaymentAvailable(json("{corporate: true, provider: true}", ClientInfo.class)));
    }

    @Test
    public void resetsClearSelectionsCardsAndCaches() {
        prefs("gate_settings").putBoolean("paymentEnabled", true).commit();
        prefs("client_payment_settings").putBoolean("cardPaymentEnabled_1", true).commit();
        setClient("{id: 1, cardBlocked: true}");
        pm.saveCardType("card", 1);
        pm.saveCardToken("cash");
        options.selectCard("c1");
        options.setTipsAmount(5);
        pm.resetAllStates();
        // The stored "cash" clears the crew card; the blocked card falls back to the default.
        assertEquals("", pm.getCardTypeForCrew(1));
        assertTrue(options.isCashlessSelected());
        assertFalse(options.hasTips());

        options.selectCard("c1");
        pm.saveCardType("card", 1);
        // While clients are not available, this call changes nothing. After setAvailable(true) it
        // clears the crew card and leaves the options needing a default choice.
        pm.removeCardsForClients();
        assertEquals("card", pm.getCardTypeForCrew(1));
        clients().setAvailable(true);
        pm.removeCardsForClients();
        assertEquals("", pm.getCardTypeForCrew(1));
        assertTrue(options.needsDefaultSelection());

        CardStorage.setProviderCards("corp", Arrays.asList(json("{id: b}", Card.class)));
        // The provider cards for corp, stored just above, are found after the cache is cleared.
        pm.clearCardCache();
        assertTrue(pm.hasCardsFor(json("{provider: true, providerId: corp}", ClientInfo.class)));
        // resetSession empties the provider cards and replaces the PaymentOptions object, so the
        // options field now points at the old one.
        pm.resetSession();
        assertTrue(pm.getCardsForClient("corp").isEmpty());
        assertTrue(pm.getPaymentOptions() != options);
    }
}
