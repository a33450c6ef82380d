/*
 * Keeps the app's payment state in one singleton. It holds a single mutable PaymentOptions object
 * with the current selection and amounts, and it passes reads and writes on to the static settings
 * classes (GateSettings, ClientPaymentSettings), the persistent OrderPaymentStorage and the
 * in-memory CardStorage. Network calls are wrapped in RxJava types built with fromCallable or
 * defer, so each request runs only when something subscribes, on the caller's scheduler. The two
 * async loaders are the exception: they subscribe themselves on the io scheduler and push into
 * subjects. Many lookups are keyed by the current order from OrderManager and the current crew
 * from CrewProvider, and they do nothing when there is no order. Card lists from the network go
 * through processing steps that store them and adjust the selected card in PaymentOptions.
 */
package payment;

import static java.lang.reflect.Modifier.FINAL;
import static java.lang.reflect.Modifier.STATIC;
import static java.lang.reflect.Modifier.TRANSIENT;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import cards.CardApi;
import cards.CardNamesLoader;

import checks.PaymentChecker;

import clients.ClientInfoProvider;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import config.AppConfig;

import crews.CrewProvider;

import crewtypes.CrewTypeProvider;

import features.PaymentFeatures;

import googlepay.GooglePayConfig;
import googlepay.GooglePayHelper;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import locale.LocaleProvider;

import logging.ErrorLogger;

import order.Order;

import ordering.OrderManager;

import org.reactivestreams.Publisher;

import paymentapi.GooglePayApi;
import paymentapi.PaymentApi;
import paymentapi.PaymentHelper;
import paymentapi.SplitPaymentApi;

import paymentsettings.CardStorage;
import paymentsettings.ClientPaymentSettings;
import paymentsettings.GateSettings;
import paymentsettings.OrderPaymentStorage;

import ru.taximaster.taxophone.R;
import ru.taximaster.taxophone.TaxophoneApplication;
import ru.taximaster.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.taximaster.taxophone.provider.client_info_provider.models.DefaultClientInfo;
import ru.taximaster.taxophone.provider.crew_types_provider.models.CrewType;
import ru.taximaster.taxophone.provider.payment_provider.models.BonusInfo;
import ru.taximaster.taxophone.provider.payment_provider.models.Card;
import ru.taximaster.taxophone.provider.payment_provider.models.CardBindingResult;
import ru.taximaster.taxophone.provider.payment_provider.models.CardForGate;
import ru.taximaster.taxophone.provider.payment_provider.models.CardPaymentRequest;
import ru.taximaster.taxophone.provider.payment_provider.models.CashlessTransaction;
import ru.taximaster.taxophone.provider.payment_provider.models.GpayRequest;
import ru.taximaster.taxophone.provider.payment_provider.models.GpayStatusRequest;
import ru.taximaster.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentCheck;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentMethod;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentOptions;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentResult;
import ru.taximaster.taxophone.provider.payment_provider.models.TipsTransaction;

import sync.ClientSyncManager;

public class PaymentManager {
    /**
     * Created lazily by getInstance(). It is volatile so that a thread that sees a non-null value
     * also sees a fully constructed manager under double-checked locking.
     */
    private static volatile PaymentManager instance;
    /**
     * Every method here shares this object, and resetOptions() and reset() replace it wholesale. A
     * caller that kept a reference from getPaymentOptions() still holds the old object after a
     * reset.
     */
    private PaymentOptions options = new PaymentOptions();
    private PaymentHelper paymentHelper = new PaymentHelper();
    /**
     * loadCardsAsync() sets loading to true, and onCardsPolled() sets it back to false once a poll
     * result arrives. loadSubject is rebuilt on every load, so observers must fetch it again
     * through getLoadSubject() after a new load starts.
     */
    private boolean loading;
    private BehaviorSubject<Boolean> loadSubject;
    /**
     * Card deletion follows the same pattern as loading. deleteCardAsync() sets the flag and
     * builds a new subject, and onCardDeleted() clears the flag.
     */
    private boolean deleting;
    private BehaviorSubject<Boolean> deleteSubject;
    /**
     * Both Google Pay fields are assigned only in the constructor, from one GooglePayHelper, and
     * reset() sets them to null.
     */
    private PaymentsClient googlePayClient;
    private GooglePayHelper gatewayClient;
    /**
     * When true, processCardList() takes the card branch even for an empty list.
     * setCardsRequired() sets it.
     */
    private boolean cardsRequired;
    /**
     * Returned by getPaymentSubject(). It is created eagerly so that getter never returns null,
     * and reset() swaps in a fresh subject.
     */
    private BehaviorSubject<Boolean> availabilitySubject = BehaviorSubject.create();
    private boolean cardsUpdated;

    /**
     * Plain values written and read through the setters and getters near the end of the class.
     * reset() nulls them.
     */
    private String cardId;
    private String cardNumber;
    private String paymentType;
    /**
     * createSberCard() combines useSberbank with isSberbankPayment(). sberPayAvailable is static,
     * is set by setSberPayAvailable() and is returned by isSberbankSupported().
     */
    private boolean useSberbank;
    private static boolean sberPayAvailable;

    /**
     * Double-checked locking. The unsynchronized check keeps later calls lock-free. The second
     * check inside the lock stops two threads that both saw null from building two managers.
     */
    public static PaymentManager getInstance() {
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Payment mode and bank name are read from GateSettings once, here, so later changes to those
     * settings do not reach the helper. The PaymentsClient is taken from the helper only after
     * init() has run with that config.
     */
    private PaymentManager() {
        gatewayClient = new GooglePayHelper();
        gatewayClient.init(createPaymentConfig());
        googlePayClient = gatewayClient.getPaymentsClient();
    }

    /**
     * The third GooglePayConfig argument is always null in this class.
     */
    private GooglePayConfig createPaymentConfig() {
        return new GooglePayConfig(getPaymentMode(), getBankName(), null);
    }

    private String getBankName() {
        return GateSettings.getBankName();
    }

    private String getPaymentMode() {
        return GateSettings.getPaymentMode();
    }

    /**
     * Calls equals on the value GateSettings returns, so the form type must be non-null here.
     * isWebFormMode() below tolerates null.
     */
    public boolean isApplicationMode() {
        return GateSettings.getFormType().equals("application");
    }

    public boolean isAlternativeMode() {
        return GateSettings.isAlternativeMode();
    }

    /**
     * loadBonusInfo() uses this check to decide whether to call the bonus API at all.
     */
    public boolean isBisysProvider() {
        return GateSettings.getBonusSystem().equals("bisys");
    }

    /**
     * Returns false unless the current order and crew both exist, a card token is stored for that
     * order and crew pair, and the token matches a cached card, ignoring case. The result is then
     * the first matching card's isSberCard() flag.
     */
    public boolean isCardEnabled() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        String crewId = CrewProvider.getInstance().getCurrentCrewId();
        if (clientOrder == null || crewId == null) {
            return false;
        }

        // The storage key is the order id converted to a string, paired with the crew id string.
        String cardToken = OrderPaymentStorage.getOrderCard(String.valueOf(clientOrder.getId()), crewId);

        if (cardToken != null && !cardToken.isEmpty()) {
            List<Card> cards = getCardList();

            if (cards != null && !cards.isEmpty()) {
                for (Card card : cards) {
                    if (card.getId().equalsIgnoreCase(cardToken)) {
                        return card.isSberCard();
                    }
                }
            }
        }

        return false;
    }

    public String formatAmount(double amount) {
        return PaymentHelper.formatAmount(amount);
    }

    /**
     * The currency symbol from GateSettings is itself the format pattern, and the amount is its
     * only argument. For example, the pattern "%.2f X" with 12.5 in a locale with a dot separator
     * gives "12.50 X". The amount appears only if the pattern has a specifier for it.
     */
    public String formatAmountWithCurrency(double amount) {
        return String.format(LocaleProvider.getInstance().getLocale(), getCurrencySymbol(), amount);
    }

    public String getCurrencySymbol() {
        return GateSettings.getCurrencySymbol();
    }

    /**
     * Non-positive ids are ignored here and in the other save methods that check orderId > 0, so a
     * 0 default from a missing order never reaches storage.
     */
    public void saveTaxiOrder(long orderId) {
        if (orderId > 0) {
            OrderPaymentStorage.saveTaxiOrder(orderId);
        }
    }

    public void saveTaxiId(long taxiId) {
        OrderPaymentStorage.saveTaxiId(taxiId);
    }

    /**
     * Writes only when the id is positive and the token is non-null and non-empty.
     */
    public void saveCardForOrder(long orderId, String cardToken) {
        if (orderId > 0 && cardToken != null && !cardToken.isEmpty()) {
            OrderPaymentStorage.saveCardForOrder(orderId, cardToken);
        }
    }

    public void saveLastOrder(long orderId) {
        if (orderId > 0) {
            OrderPaymentStorage.saveLastOrder(orderId);
        }
    }

    public void clearOrderId(long orderId) {
        OrderPaymentStorage.clearOrder(orderId);
    }

    public PaymentOptions getPaymentOptions() {
        return options;
    }

    /**
     * Called only from prepareSberPayment(), after the summary call returns without throwing. The
     * options therefore reflect amounts whose send step completed.
     */
    private void applyPaymentOptions(double tips, double topUp,
                                   double summaryAmount, double balance) throws Exception {
        options.setTipsAmount(tips);
        options.setTopUpAmount(topUp);
        options.setSummaryAmount(summaryAmount);
        options.setBalance(balance);
    }

    /**
     * Builds a new options object instead of clearing the current one; see the options field.
     */
    public void resetOptions() {
        options = new PaymentOptions();
    }

    public void resetTips() {
        options.resetTips();
    }

    public BehaviorSubject<Boolean> getDeleteSubject() {
        return deleteSubject;
    }

    public BehaviorSubject<Boolean> getLoadSubject() {
        return loadSubject;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public BehaviorSubject<Boolean> getPaymentSubject() {
        return availabilitySubject;
    }

    /**
     * Resyncs the current client only when forceSync is true and the client reports needsSync().
     * In every other case, including when there is no current client, the completable finishes at
     * once. The client is read when this method runs, not at subscription.
     */
    private Completable prepareSyncCompletable(boolean forceSync) {
        ClientInfo client = ClientInfoProvider.getInstance().getCurrentClient();
        if (client != null && forceSync && client.needsSync()) {
            return ClientSyncManager.getInstance()
                    .syncClient(client.getId())
                    .ignoreElement();
        }
        return Completable.complete();
    }

    private static void sendPaymentSummary(double balance, double tips,
                                   double topUp, double summaryAmount,
                                   boolean isFull, boolean isCompleted) throws Exception {
        SplitPaymentApi.send(balance, tips, topUp, summaryAmount, isFull, isCompleted);
    }

    /**
     * The summary is sent first. The options are updated only after it completes, through
     * doOnComplete, and the client sync runs last. andThen takes the sync completable as an
     * argument, so prepareSyncCompletable() runs when this method is called.
     */
    public Completable prepareSberPayment(double balance, double tips,
                                    double topUp, double summaryAmount, boolean forceSync) {
        return Completable.fromAction(() -> sendPaymentSummarySimple(balance, tips, topUp, summaryAmount, forceSync))
                .doOnComplete(() -> applyPaymentOptions(tips, topUp, summaryAmount, balance))
                .andThen(prepareSyncCompletable(forceSync));
    }

    /**
     * Same send as sendPaymentSummary(), except the last flag is always true.
     */
    private static void sendPaymentSummarySimple(double balance, double tips,
                                                double topUp, double summaryAmount,
                                                boolean isFull) throws Exception {
        SplitPaymentApi.send(balance, tips, topUp, summaryAmount, isFull, true);
    }

    /**
     * Without split or partial payment, all four amounts come straight from options. Otherwise the
     * balance comes from options, and the rest of the order price goes to a single bucket, checked
     * in this order: summary (only when cashless is selected), top-up, tips. If no remainder flag
     * matches, the stored amounts are used.
     */
    public Completable preparePaymentSummary(boolean forceSync, boolean showResponse) {
        double balance;
        double tips;
        double topUp;
        double summaryAmount;

        if (!options.isSplitPayment() && !options.isPartialPayment()) {
            balance = options.getBalance();
            tips = options.getTipsAmount();
            topUp = options.getTopUpAmount();
            summaryAmount = options.getSummaryAmount();
        } else {
            // the part that is not covered by the balance gets the rest of the order price
            balance = options.getBalance();
            // Example: with order price 500, balance 200, the summary remainder and cashless
            // selected, summaryAmount is 300 and tips and topUp are 0. With the top-up remainder
            // instead, topUp is 300. A balance above the price gives a negative remainder, which
            // is passed on as is.
            if (options.isSummaryRemainder() && options.isCashlessSelected()) {
                summaryAmount = options.getOrderPrice() - balance;
                tips = 0.0;
                topUp = 0.0;
            } else if (options.isTopUpRemainder()) {
                topUp = options.getOrderPrice() - balance;
                tips = 0.0;
                summaryAmount = 0.0;
            } else if (options.isTipsRemainder()) {
                tips = options.getOrderPrice() - balance;
                topUp = 0.0;
                summaryAmount = 0.0;
            } else {
                tips = options.getTipsAmount();
                topUp = options.getTopUpAmount();
                summaryAmount = options.getSummaryAmount();
            }
        }
        // Effectively final copies for the lambda. The amounts are fixed when this method runs,
        // not when the completable is subscribed, so later changes to options do not affect a
        // stored completable.
        double finalBalance = balance;
        double finalTips = tips;
        double finalTopUp = topUp;
        double finalSummaryAmount = summaryAmount;
        return Completable.fromAction(() -> sendPaymentSummary(finalBalance, finalTips, finalTopUp, finalSummaryAmount, forceSync, showResponse))
                .andThen(prepareSyncCompletable(forceSync));
    }

    /**
     * Each config getter fetches a fresh request object from GooglePayApi. The order variants are
     * used while a current order exists.
     */
    private GpayRequest getGpayConfig() {
        return GooglePayApi.getGpayRequest();
    }

    private GpayRequest getSberConfig() {
        return GooglePayApi.getSberRequest();
    }

    private GpayRequest getOrderGpayConfig() {
        return GooglePayApi.getOrderGpayRequest();
    }

    private GpayRequest getOrderSberConfig() {
        return GooglePayApi.getOrderSberRequest();
    }

    private GpayStatusRequest getGpayStatusConfig() {
        return GooglePayApi.getStatusRequest();
    }

    private GpayStatusRequest getSberStatusConfig() {
        return GooglePayApi.getSberStatusRequest();
    }

    /**
     * The two transaction fetchers differ only in the boolean they pass to
     * GooglePayApi.createTransaction.
     */
    private static GpayTransaction fetchGpayTransaction(GpayRequest config) throws Exception {
        return GooglePayApi.createTransaction(config, true);
    }

    private static GpayTransaction fetchGpayTransactionNoCache(GpayRequest config) throws Exception {
        return GooglePayApi.createTransaction(config, false);
    }

    /**
     * Stores the transaction in options, and as JSON through OrderPaymentStorage, only when Google
     * Pay is selected and a transaction came back. It always returns its input, so the Single
     * emits the transaction either way. Gson here also skips final fields, in addition to
     * transient and static ones.
     */
    private GpayTransaction saveGpayTransaction(GpayTransaction transaction) throws Exception {
        if (options.isGpaySelected() && transaction != null) {
            options.setGpayTransaction(transaction);
            Gson serializer = new GsonBuilder()
                    .excludeFieldsWithModifiers(FINAL, TRANSIENT, STATIC)
                    .create();
            String jsonString = serializer.toJson(transaction);
            storeTransactionJson(jsonString);
        }
        return transaction;
    }

    /**
     * Same as saveGpayTransaction() but gated on the SberPay selection. Both write the same
     * options slot through setGpayTransaction() and go through the same storage call, so whichever
     * runs last wins.
     */
    private GpayTransaction saveSberPayTransaction(GpayTransaction transaction) throws Exception {
        if (options.isSberPaySelected() && transaction != null) {
            options.setGpayTransaction(transaction);
            Gson serializer = new GsonBuilder()
                    .excludeFieldsWithModifiers(FINAL, TRANSIENT, STATIC)
                    .create();
            String jsonString = serializer.toJson(transaction);
            storeTransactionJson(jsonString);
        }
        return transaction;
    }

    private void storeTransactionJson(String json) {
        OrderPaymentStorage.saveGpayTransaction(json);
    }

    /**
     * These create calls run once per subscription. The polling methods below call the matching
     * get methods over and over.
     */
    private static CashlessTransaction fetchCashlessPayment(String orderToken, double amount) throws Exception {
        return PaymentApi.createCashlessTransaction(orderToken, amount);
    }

    private static TipsTransaction fetchTips(String orderToken, double tipAmount) throws Exception {
        return PaymentApi.createTips(orderToken, tipAmount);
    }

    /**
     * defer builds a new polling publisher for each subscriber, so every subscription gets its own
     * timer and its own stream of requests.
     */
    public Flowable<CashlessTransaction> fetchCashlessCached(String orderToken) {
        return Flowable.defer(() -> pollCashlessTransaction(orderToken));
    }

    /**
     * Fires at once (0 ms delay) and then every 3000 ms. Each tick blocks its interval thread on
     * the request, and the tick value is ignored. The stream never completes on its own: it stops
     * when the subscriber cancels, or with an error as soon as a request throws.
     */
    private static Publisher pollCashlessTransaction(String orderToken) throws Exception {
        return Flowable.interval(0L, 3000L, TimeUnit.MILLISECONDS)
                .map(tick -> fetchCashlessTransaction(orderToken, tick));
    }

    private static CashlessTransaction fetchCashlessTransaction(String orderToken, Long tick) throws Exception {
        return PaymentApi.getCashlessTransaction(orderToken);
    }

    public Flowable<TipsTransaction> fetchTipsCached(String orderToken) {
        return Flowable.defer(() -> pollTipsTransaction(orderToken));
    }

    /**
     * Same schedule and termination rules as pollCashlessTransaction(), but it reads tips
     * transactions.
     */
    private static Publisher pollTipsTransaction(String orderToken) throws Exception {
        return Flowable.interval(0L, 3000L, TimeUnit.MILLISECONDS)
                .map(tick -> fetchTipsTransaction(orderToken, tick));
    }

    private static TipsTransaction fetchTipsTransaction(String orderToken, Long tick) throws Exception {
        return PaymentApi.getTipsTransaction(orderToken);
    }

    /**
     * Flowable.just evaluates its argument immediately. Because this method runs inside its public
     * wrapper's defer, the payment request goes out on subscription, once per subscriber, and
     * resubscribing pays again.
     */
    private static Publisher fetchTaxiPayment(String orderToken, double amount) throws Exception {
        return Flowable.just(PaymentApi.payOrder(orderToken, amount));
    }

    public Flowable<PaymentResult> fetchCashlessPaymentCached(String orderToken, double amount) {
        return Flowable.defer(() -> fetchTaxiPayment(orderToken, amount));
    }

    /**
     * Like fetchCashlessPaymentCached(), but the payment names the given card id.
     */
    public Flowable<PaymentResult> fetchTaxiPaymentCached(String orderToken, String cardId, double amount) {
        return Flowable.defer(() -> fetchTaxiPaymentWithCard(orderToken, cardId, amount));
    }

    private static Publisher fetchTaxiPaymentWithCard(String orderToken, String cardId, double amount) throws Exception {
        return Flowable.just(PaymentApi.payOrderWithCard(orderToken, cardId, amount));
    }

    /**
     * While an order is in progress, the local path is always taken. Otherwise the network path is
     * used only when SberPay is not the sole method, the SberPay selection is ready and cards are
     * accepted. In every other case it emits GpayTransaction.EMPTY_TRAN without any request.
     */
    public Single<GpayTransaction> getGpayTransaction() {
        PaymentManager manager = getInstance();
        if (OrderManager.getInstance().isOrderInProgress()) {
            return manager.getGpayTransactionLocal();
        } else if (!manager.isSberPayOnly() && manager.isSberPayReady() && manager.isCardAccepted()) {
            return manager.getGpayTransactionWithNetwork();
        }
        return Single.just(GpayTransaction.EMPTY_TRAN);
    }

    /**
     * The config is chosen when this method is called: the plain request without a current order,
     * the order request with one. The fetch runs on subscription, and the result goes through
     * saveGpayTransaction().
     */
    public Single<GpayTransaction> getGpayTransactionLocal() {
        GpayRequest config = OrderManager.getInstance().getCurrentOrder() == null
                ? getGpayConfig()
                : getOrderGpayConfig();

        return Single.fromCallable(() -> fetchGpayTransaction(config))
                .map(transaction -> saveGpayTransaction(transaction));
    }

    /**
     * Mirrors getGpayTransactionLocal(), but with the Sber configs, the other createTransaction
     * flag and the SberPay save step.
     */
    public Single<GpayTransaction> getGpayTransactionWithNetwork() {
        GpayRequest config = OrderManager.getInstance().getCurrentOrder() == null
                ? getSberConfig()
                : getOrderSberConfig();

        return Single.fromCallable(() -> fetchGpayTransactionNoCache(config))
                .map(transaction -> saveSberPayTransaction(transaction));
    }

    public Single<CashlessTransaction> createCashlessPayment(String orderToken, double amount) {
        return Single.fromCallable(() -> fetchCashlessPayment(orderToken, amount));
    }

    public Single<TipsTransaction> createTipsTransaction(String orderToken, double tipAmount) {
        return Single.fromCallable(() -> fetchTips(orderToken, tipAmount));
    }

    /**
     * The three senders differ only in the call and order token they use: payOrder with null, the
     * plain pay call, or payOrder with the caller's token.
     */
    private static CashlessTransaction fetchCashlessByRequest(CardPaymentRequest request) throws Exception {
        return GooglePayApi.payOrder(request, null);
    }

    private static CashlessTransaction fetchCashlessFromRequest(CardPaymentRequest request) throws Exception {
        return GooglePayApi.pay(request);
    }

    private static CashlessTransaction fetchCashlessWithOrder(CardPaymentRequest request, String orderToken) throws Exception {
        return GooglePayApi.payOrder(request, orderToken);
    }

    /**
     * When the check reports ready and a current order exists, that order is marked in storage.
     * The flag is passed on unchanged either way.
     */
    private Boolean onGpayStatusChecked(Boolean isReady) throws Exception {
        if (isReady) {
            Order clientOrder = OrderManager.getInstance().getCurrentOrder();
            if (clientOrder != null) {
                markOrder(String.valueOf(clientOrder.getId()));
            }
        }
        return isReady;
    }

    /**
     * An order in progress and the SberPay-ready condition lead to the same status request.
     * Otherwise availability is assumed, and true is emitted without a request.
     */
    public Single<Boolean> checkAvailability() {
        PaymentManager manager = getInstance();
        if (OrderManager.getInstance().isOrderInProgress()) {
            return getInstance().checkSberStatus();
        } else if (!manager.isSberPayOnly() && manager.isSberPayReady() && manager.isCardAccepted()) {
            return getInstance().checkSberStatus();
        }
        return Single.just(true);
    }

    public Completable checkGpayStatus() {
        PaymentManager manager = getInstance();
        OrderManager orderManager = OrderManager.getInstance();
        GpayTransaction transaction = manager.getPaymentOptions().getGpayTransaction();
        // && binds tighter than ||, so there are two alternatives. The first: Google Pay is
        // selected for a current order, it is not restricted and a transaction is stored. The
        // second: the SberPay condition used in getGpayTransaction() holds. Only the completion of
        // checkGpayReady() matters here; its boolean is discarded.
        if (manager.getPaymentOptions().isGpaySelected() && orderManager.getCurrentOrder() != null
                && !manager.isGpayRestricted() && transaction != null
                || !manager.isSberPayOnly() && manager.isSberPayReady() && manager.isCardAccepted()) {
            return manager.checkGpayReady().ignoreElement();
        }
        return Completable.complete();
    }

    /**
     * Without a stored transaction the answer is true and no request is made. The check uses
     * getGpayStatusConfig(), unlike checkSberStatus().
     */
    public Single<Boolean> checkGpayReady() {
        PaymentOptions pm = getInstance().getPaymentOptions();
        if (pm == null || pm.getGpayTransaction() == null) {
            return Single.just(true);
        }
        // The status config is built now, and the request runs on subscription. A ready answer
        // marks the current order.
        GpayStatusRequest config = getGpayStatusConfig();
        return Single.fromCallable(() -> fetchGpayStatus(config))
                .map(isReady -> onGpayStatusChecked(isReady));
    }

    private static Boolean fetchSberStatus(GpayStatusRequest config) throws Exception {
        return GooglePayApi.checkSberStatus(config);
    }

    private static Boolean fetchGpayStatus(GpayStatusRequest config) throws Exception {
        return GooglePayApi.checkStatus(config);
    }

    /**
     * Unlike checkGpayReady(), this always sends a request, never marks the order and does not
     * look at a stored transaction.
     */
    public Single<Boolean> checkSberStatus() {
        GpayStatusRequest config = getSberStatusConfig();
        return Single.fromCallable(() -> fetchSberStatus(config));
    }

    public Single<CashlessTransaction> createGpayTransaction(PaymentOptions.GpayCardInfo cardInfo,
                                                    String token, double amount) {
        // Without a current order, the request gets a null uid and order id 0. The request is
        // built when this method is called, so a later change of order does not alter it.
        CardPaymentRequest request = GooglePayApi.createOrderRequest(cardInfo,
                token, amount, OrderManager.getInstance().getCurrentOrder() != null ? OrderManager.getInstance().getCurrentOrder().getUid() : null, OrderManager.getInstance().getCurrentOrder() != null
                        ? OrderManager.getInstance().getCurrentOrder().getId()
                        : 0L);
        return Single.fromCallable(() -> fetchCashlessByRequest(request));
    }

    /**
     * Builds a request with no order uid or id, and sends it through the plain pay call.
     */
    public Single<CashlessTransaction> createCashlessTransaction(PaymentOptions.GpayCardInfo cardInfo,
                                                        String token, double amount) {
        CardPaymentRequest request = GooglePayApi.createRequest(cardInfo,
                token, amount);
        return Single.fromCallable(() -> fetchCashlessFromRequest(request));
    }

    public Single<CashlessTransaction> createSberPayTransaction(PaymentOptions.GpayCardInfo cardInfo,
                                                       String token, double amount) {
        // The token is not put in the request; it is passed to payOrder as the order token.
        CardPaymentRequest request = GooglePayApi.createOrderRequest(cardInfo,
                null, amount, OrderManager.getInstance().getCurrentOrder() != null ? OrderManager.getInstance().getCurrentOrder().getUid() : null,
                OrderManager.getInstance().getCurrentOrder() != null
                        ? OrderManager.getInstance().getCurrentOrder().getId()
                        : 0L);
        // The payment system name is set on the request after it is built, before it is sent with
        // the caller's token as the order token.
        request.setPaymentSystem("sberpay");
        return Single.fromCallable(() -> fetchCashlessWithOrder(request, token));
    }

    /**
     * The deep link string is read from app resources when this method is called. A null binding
     * result becomes an IOException, so subscribers get an error instead of a value.
     */
    public Single<CardBindingResult> createSberPayCard(CardForGate card) {
        String deepLink = TaxophoneApplication.getApplication().getString(R.string.sber_deeplink);
        return Single.fromCallable(() -> createSberCard(card, deepLink))
                .map(sberCard -> requireResult(sberCard));
    }

    private CardBindingResult createSberCard(CardForGate card, String deepLink) throws Exception {
        // The second argument is true only when cards are accepted, the gate payment mode is
        // "sberbank" and setUseSberbank(true) has been called.
        return CardApi.bindSberCard(card, isSberbankPayment() && useSberbank,
                deepLink);
    }

    private static CardBindingResult requireResult(CardBindingResult response) throws Exception {
        if (response == null) {
            throw new IOException();
        }
        return response;
    }

    /**
     * Sends the card details and token to CardApi.bindCard. validateCard() then checks and caches
     * the result.
     */
    private static Card fetchCardById(CardForGate card, String cardToken) throws Exception {
        return CardApi.bindCard(card, cardToken);
    }

    /**
     * A non-null card is added to CardStorage before it is returned. A null result becomes an
     * IOException, and nothing is stored.
     */
    private static Card validateCard(Card response) throws Exception {
        if (response == null) {
            throw new IOException();
        } else {
            CardStorage.add(response);
        }
        return response;
    }

    private static Boolean checkSberCard(PaymentCheck card) throws Exception {
        return PaymentChecker.check(card);
    }

    /**
     * The order passed in is emitted unchanged. The payment's only local effect is the bonus
     * balance written into options.
     */
    public Single<Order> applyTip(Order order, String orderId, double tipAmount) {
        return Single.fromCallable(() -> payBonuses(orderId, tipAmount))
                .map(transaction -> applyBonusBalance(order, transaction));
    }

    private static PaymentResult payBonuses(String orderId, double tipAmount) throws Exception {
        return PaymentApi.payBonuses(orderId, tipAmount);
    }

    /**
     * The bonus balance arrives as a string. If it does not parse, the error is logged and the
     * stored balance is left as it was. The order is emitted in all of these cases.
     */
    private static Order applyBonusBalance(Order order, PaymentResult transaction) throws Exception {
        if (transaction.getBonusBalance() != null) {
            PaymentOptions pm = getInstance().options;
            if (pm != null) {
                try {
                    double balance = Double.parseDouble(transaction.getBonusBalance());
                    pm.setBonusBalance(balance);
                } catch (NullPointerException | NumberFormatException e) {
                    ErrorLogger.getInstance().log(e);
                }
            }
        }
        return order;
    }

    /**
     * Writes only when the token is non-empty and the taxi id is positive.
     */
    public void saveCardForTaxi(long taxiId, String cardToken) {
        if (cardToken != null && !cardToken.isEmpty() && taxiId > 0) {
            OrderPaymentStorage.bindTaxiCard(String.valueOf(taxiId), cardToken);
        }
    }

    /**
     * The client and crew card savers below do not check their ids, unlike the order and taxi
     * savers above.
     */
    public void saveCardToken(String cardToken) {
        OrderPaymentStorage.saveCardToken(cardToken);
    }

    public void saveCardForClient(long providerId, String cardToken) {
        OrderPaymentStorage.bindCard(String.valueOf(providerId), cardToken);
    }

    public void saveCardType(String cardType, int clientId) {
        OrderPaymentStorage.saveCardType(cardType, clientId);
    }

    /**
     * The raw token is always stored first. If it parses as a long, the same number is also saved
     * as taxi id, client id and order count. For example, "123" stores 123 in all four places,
     * while "abc" is logged and only the raw string is kept.
     */
    public void saveOrderIds(String orderToken) {
        OrderPaymentStorage.saveOrderId(orderToken);
        try {
            long id = Long.parseLong(orderToken);
            saveTaxiId(id);
            saveClientId(id);
            saveOrderCount(id);
        } catch (Throwable t) {
            ErrorLogger.getInstance().log(t);
        }
    }

    public void saveClientId(long clientId) {
        OrderPaymentStorage.saveClientId(clientId);
    }

    public void saveOrderCount(long orderCount) {
        OrderPaymentStorage.saveOrderCount(orderCount);
    }

    /**
     * updateCardsForClient() passes a client id as crewId. Empty tokens are ignored.
     */
    public void saveCardForCrew(String cardToken, int crewId) {
        if (cardToken != null && !cardToken.isEmpty()) {
            OrderPaymentStorage.saveCardForCrew(cardToken, crewId);
        }
    }

    /**
     * When the stored payment method is cash (ignoring case) and payments are enabled, the current
     * client's crew card is cleared. The stored method must be non-null because equalsIgnoreCase
     * is called on it.
     */
    private void syncCashCard() {
        ClientInfo client = ClientInfoProvider.getInstance().getCurrentClient();
        String method = OrderPaymentStorage.getPaymentMethod();
        if (client != null && method.equalsIgnoreCase("cash") && !isPaymentDisabled()) {
            OrderPaymentStorage.clearCrewCard(client.getId());
        }
    }

    /**
     * Changes nothing when there is no current client, the client is cash-only, payments are
     * disabled, or the list is empty or starts with null. Otherwise, if the client's saved card is
     * not in the list, the first card is selected. A client id of 0 or less gives a null saved
     * card, which never matches, so the first card is chosen.
     */
    private void updateDefaultCard(List<Card> results) {
        ClientInfo client = ClientInfoProvider.getInstance().getCurrentClient();
        if (client == null || client.isCashOnly() || isPaymentDisabled() || results.isEmpty()
                || results.get(0) == null) return;
        String cardToken = getCardForClient(client.getId());
        boolean cardExists = false;
        for (Card card : results) {
            if (card.getId().equalsIgnoreCase(cardToken)) {
                cardExists = true;
                break;
            }
        }
        if (!cardExists) {
            options.selectCard(results.get(0).getId());
        }
    }

    /**
     * When isDriverMode() is false, the list is emptied before it is stored, so the provider ends
     * up with an empty card list. refreshCardsFromClients() then drops corporate clients' saved
     * cards that are no longer present. The emptied list is what the Single emits.
     */
    private List updateCardsForClient(String providerId, List results) throws Exception {
        if (!isDriverMode()) {
            results.clear();
            CardStorage.setProviderCards(providerId, results);
            refreshCardsFromClients();
            return results;
        }
        // In driver mode, a saved type "card" whose token is missing from the new cards is treated
        // as unset. For an unset type, the first card becomes the client's crew card with type
        // "card", and if this client is the current one, the options' current card is set as well.
        // An empty list clears the client's saved card instead.
        CardStorage.setProviderCards(providerId, results);
        ClientInfo client = ClientInfoProvider.getInstance().getClientByProviderId(providerId);
        int activeClientId = ClientInfoProvider.getInstance().getCurrentClientId();
        if (client != null && !results.isEmpty()) {
            String savedToken = getInstance().getCardForClient(client.getId());
            String cardType = getCardTypeForCrew(client.getId());
            if (cardType.equalsIgnoreCase("card")) {
                boolean match = false;
                for (Object item : results) {
                    Card card = (Card) item;
                    if (card != null && card.getId().equalsIgnoreCase(savedToken)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    cardType = null;
                }
            }
            if (cardType == null || cardType.isEmpty()) {
                Card card = (Card) results.get(0);
                if (card != null) {
                    saveCardForCrew(card.getId(), client.getId());
                    saveCardType("card", client.getId());
                    if (activeClientId > 0 && client.getId() == activeClientId) {
                        ClientInfo current = ClientInfoProvider.getInstance().getClient(activeClientId);
                        if (current != null) {
                            options.setCurrentCard(card.getId());
                        }
                    }
                }
            }
        } else if (client != null && results.isEmpty()) {
            clearCardForClient(client.getId());
        }
        return results;
    }

    /**
     * Chooses the selection before storing. When isDriverMode() is false, the list is emptied and
     * cash or default is picked by the card-payment setting. With cards, or with cardsRequired, a
     * current client goes through updateDefaultCard() and no client gets cash. With no cards, the
     * card-payment setting picks cash or default.
     */
    private List processCardList(List items) throws Exception {
        if (!isDriverMode()) {
            items.clear();
            if (!isCardPaymentEnabled()) {
                options.selectCash();
            } else {
                options.selectDefault();
            }
        } else if (!items.isEmpty() || cardsRequired) {
            if (ClientInfoProvider.getInstance().getCurrentClient() != null) {
                updateDefaultCard(items);
            } else {
                options.selectCash();
            }
        } else if (!isCardPaymentEnabled()) {
            options.selectCash();
        } else {
            options.selectDefault();
        }
        // The stored list is the same object that is emitted, so when isDriverMode() is false, the
        // emptied list replaces CardStorage's cards.
        CardStorage.setCards(items);
        // Any client whose stored method is "card" but who has no saved card gets the first loaded
        // card selected in the shared options. With several such clients, the same first card is
        // selected again for each.
        List<ClientInfo> clientList = ClientInfoProvider.getInstance().getClients();
        if (clientList != null && !clientList.isEmpty()) {
            for (ClientInfo clientInfo : clientList) {
                if (clientInfo != null) {
                    String method = OrderPaymentStorage.getClientPaymentMethod(clientInfo.getId());
                    String cardToken = OrderPaymentStorage.getClientCard(clientInfo.getId() + "");
                    if (method.equals("card") && TextUtils.isEmpty(cardToken) && !items.isEmpty()) {
                        Card first = (Card) items.get(0);
                        if (first != null) {
                            getInstance().getPaymentOptions().selectCard(first.getId());
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Only corporate clients with a saved card are checked. The card is looked up in the
     * provider's cached cards when the client has a provider id, and in the general list
     * otherwise. A saved card that is not found is cleared both as the client card and as the crew
     * card.
     */
    private void refreshCardsFromClients() {
        List<ClientInfo> clients = ClientInfoProvider.getInstance().getClients();
        List<Card> cardList = getCardList();
        if (clients != null) {
            for (ClientInfo clientInfo : clients) {
                if (clientInfo != null) {
                    boolean exists = false;
                    String savedToken = getCardForClient(clientInfo.getId());
                    if (savedToken != null && !savedToken.isEmpty() && clientInfo.isCorporate()) {
                        List<Card> clientCards;
                        if (clientInfo.getProviderId() == null || clientInfo.getProviderId().isEmpty()) {
                            clientCards = cardList;
                        } else {
                            clientCards = getCardsForClient(clientInfo.getProviderId());
                        }
                        exists = containsCard(savedToken, clientCards);
                    }
                    if (savedToken != null && !savedToken.isEmpty() && clientInfo.isCorporate() && !exists) {
                        clearCardForClient(clientInfo.getId());
                        clearCardForCrew(clientInfo.getId());
                    }
                }
            }
        }
    }

    /**
     * Returns false if either argument is null or empty. Matching ignores case and skips null
     * entries.
     */
    private boolean containsCard(String token, List<Card> tokens) {
        if (tokens == null || tokens.isEmpty() || token == null || token.isEmpty()) return false;
        for (Card item : tokens) {
            if (item != null && item.getId().equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In Google Pay mode the taxi-pay setting takes the place of the general payment setting. The
     * client payment setting must be on in both modes.
     */
    public boolean isSdkReady() {
        return (GateSettings.isGpayMode() ? isTaxiPayEnabled() : isPaymentEnabled())
                && ClientPaymentSettings.isPaymentEnabled();
    }

    /**
     * On success, validateCard() adds the bound card to CardStorage.
     */
    public Single<Card> fetchCard(CardForGate card, String cardToken) {
        return Single.fromCallable(() -> fetchCardById(card, cardToken))
                .map(result -> validateCard(result));
    }

    /**
     * defer sends the request on subscription, and RxJava's timeout operator is applied with 3000
     * ms.
     */
    public Observable<PaymentResult> loadCashlessTransaction(String orderToken) {
        return Observable.defer(() -> fetchPaymentResult(orderToken))
                .timeout(3000L, TimeUnit.MILLISECONDS);
    }

    private static ObservableSource fetchPaymentResult(String orderToken) throws Exception {
        return Observable.just(PaymentApi.getPaymentResult(orderToken));
    }

    public Single<Boolean> checkSberCardStatus(PaymentCheck card) {
        return Single.fromCallable(() -> checkSberCard(card));
    }

    /**
     * Subscribes itself on the io scheduler and feeds the outcome into a new deleteSubject. As a
     * BehaviorSubject, it replays the latest value to observers that attach late. A false answer
     * from the API reaches the subject as an IOException.
     */
    public void deleteCardAsync(Card item) {
        deleting = true;
        deleteSubject = BehaviorSubject.create();

        Observable.fromCallable(() -> deleteCard(item))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(result -> onCardDeleted(item, result))
                .subscribe(deleteSubject);
    }

    /**
     * The flag is cleared before the check, so a false result also ends the deleting state. On
     * success the card is removed from CardStorage and from the cached tokens. Every client's crew
     * card and options entry are then cleared, not only those that used this card.
     */
    private Boolean onCardDeleted(Card item, Boolean result) throws Exception {
        deleting = false;
        if (!result) {
            throw new IOException();
        }
        CardStorage.remove(item);
        removeCardFromCache(item.getId());
        removeCardsForClients();
        return true;
    }

    private static Boolean deleteCard(Card item) throws Exception {
        return CardApi.deleteCard(item.getId());
    }

    /**
     * A null or empty token fails at once with IllegalArgumentException, before any request is
     * made.
     */
    public Single<Boolean> setCardEnabled(String cardToken, boolean enabled) {
        if (TextUtils.isEmpty(cardToken)) {
            return Single.error(new IllegalArgumentException("empty card id error"));
        }
        return Single.fromCallable(() -> updateCardFlag(cardToken, enabled))
                .map(result -> applyCardFlag(cardToken, enabled, result));
    }

    private static Boolean updateCardFlag(String cardToken, boolean enabled) throws Exception {
        return CardApi.setCardEnabled(cardToken, enabled);
    }

    /**
     * On success, every cached card with this id gets the new flag. Matching here uses
     * case-sensitive equals, unlike the case-insensitive lookups elsewhere in this class. A false
     * result leaves the cache alone and is emitted as is.
     */
    private Boolean applyCardFlag(String cardToken, boolean enabled, Boolean result) throws Exception {
        if (result) {
            List<Card> cards = getCardList();

            for (Card card : cards) {
                if (card.getId().equals(cardToken)) {
                    card.setEnabled(enabled);
                }
            }
        }
        return result;
    }

    public boolean isCardSaved() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            return OrderPaymentStorage.isCardSaved(clientOrder.getId());
        }
        return false;
    }

    /**
     * Compares the exception message with a fixed code string, ignoring case. A null throwable or
     * a null message gives false.
     */
    public boolean isCardError(Throwable throwable) {
        return throwable != null
                && throwable.getMessage() != null
                && throwable.getMessage().equalsIgnoreCase("158");
    }

    /**
     * Storage is keyed by the current order id and crew id. Without an order the call is ignored,
     * and the allowed and confirmed checks below return false.
     */
    public void setCardActive(boolean isActive) {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();

        if (clientOrder != null) {
            String crewId = CrewProvider.getInstance().getCurrentCrewId();
            OrderPaymentStorage.setCardActive(String.valueOf(clientOrder.getId()), crewId, isActive);
        }
    }

    public boolean isCardAllowedForClient() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            String crewId = CrewProvider.getInstance().getCurrentCrewId();
            return OrderPaymentStorage.isCardAllowed(String.valueOf(clientOrder.getId()), crewId);
        }
        return false;
    }

    public boolean isCardConfirmed() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            String crewId = CrewProvider.getInstance().getCurrentCrewId();
            return OrderPaymentStorage.isCardConfirmed(String.valueOf(clientOrder.getId()), crewId);
        }
        return false;
    }

    public boolean isCardPresent(long orderId) {
        if (orderId > 0) {
            return OrderPaymentStorage.isCardPresent(orderId);
        }
        return false;
    }

    /**
     * Substitutes a DefaultClientInfo so the discount checks below can call isDiscountAllowed()
     * without testing for null.
     */
    private ClientInfo getClientInfoOrEmpty() {
        ClientInfo client = ClientInfoProvider.getInstance().getCurrentClient();
        return client == null ? new DefaultClientInfo() : client;
    }

    public boolean isPaymentFeatureOn() {
        return PaymentFeatures.isPaymentFeatureOn();
    }

    /**
     * Discount lookups are keyed by the selected crew type id, which is 0 when none is selected.
     */
    public boolean isTariffAllowed() {
        if (options != null && getClientInfoOrEmpty().isDiscountAllowed()) {
            return options.hasDiscount(getCrewTypeId());
        } else {
            return false;
        }
    }

    /**
     * Example: order price 500 plus extra amount 50 gives 550. getMaxTip() is just the order
     * price.
     */
    public double getTotalPrice() {
        return getMaxTip() + options.getExtraAmount();
    }

    private int getCrewTypeId() {
        CrewType crew = CrewTypeProvider.getInstance().getSelectedCrewType();
        return crew != null ? crew.getId() : 0;
    }

    public Double getMaxTip() {
        return options.getOrderPrice();
    }

    /**
     * True when the app config allows SberPay, the gate enables it, setSberPayAvailable(true) has
     * been called, and there is either no current client or an individual one.
     */
    public boolean canUseSberPay() {
        boolean available = AppConfig.getInstance().isSberPayAllowed();
        ClientInfo account = ClientInfoProvider.getInstance().getCurrentClient();
        PaymentManager manager = getInstance();

        return available
                && manager.isSberPayEnabled()
                && manager.isSberbankSupported()
                && (account == null || account.getType() == ClientInfo.ClientType.INDIVIDUAL);
    }

    public boolean isTipsAllowed() {
        return getPaymentOptions().isTipsAllowed() && !GateSettings.isOnlyGpay();
    }

    public Single<List<Card>> loadCardsFromNetwork(boolean forceRefresh) {
        return Single.fromCallable(() -> fetchCardList(forceRefresh))
                .map(cards -> processCardList(cards));
    }

    /**
     * The cards hash is read before the request starts, so the poll compares against the cards
     * held at that moment. The result is pushed into a new loadSubject from the io scheduler.
     */
    public void loadCardsAsync() {
        this.loading = true;
        loadSubject = BehaviorSubject.create();
        int cardsHash = CardStorage.getCardsHash();

        Observable.fromCallable(() -> pollCards(cardsHash))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(result -> onCardsPolled(result))
                .subscribe(loadSubject);
    }

    private static Pair pollCards(int cardsHash) throws Exception {
        return CardApi.pollCards(cardsHash, 40000L);
    }

    // first holds the loaded cards, second tells whether they changed
    private Boolean onCardsPolled(Pair result) throws Exception {
        List cards = (List) result.first;
        Object changedFlag = result.second;
        boolean changed;
        if (changedFlag != null) {
            changed = (Boolean) changedFlag;
        } else {
            changed = false;
        }
        // loading is cleared before the null check, so a failed poll also ends the loading state.
        // A missing change flag counts as unchanged. Cards are stored only when changed, but the
        // default card is rechecked on every successful poll.
        loading = false;
        if (cards == null) {
            throw new IOException();
        }
        if (changed) {
            CardStorage.setCards(cards);
        }
        updateDefaultCard(cards);
        return changed;
    }

    /**
     * Every eligible client gets its own request: it must have a provider, allow cards and have a
     * non-empty provider id. Single.merge runs them all and emits each processed list as it
     * completes, in completion order, so subscribers get one list per provider. With no eligible
     * client, a single empty list is emitted.
     */
    public Flowable<List<Card>> getCardsForAllClients(boolean refreshRequired) {
        List<ClientInfo> clientList = ClientInfoProvider.getInstance().getClients();

        if (clientList != null && !clientList.isEmpty()) {
            List<Single<List<Card>>> requests = new ArrayList<>();

            for (ClientInfo clientInfo : clientList) {
                if (clientInfo != null && clientInfo.hasProvider() && clientInfo.isCardsAllowed()
                        && clientInfo.getProviderId() != null && !clientInfo.getProviderId().isEmpty()) {
                    requests.add(loadCardsForProvider(refreshRequired, clientInfo.getProviderId()));
                }
            }

            if (!requests.isEmpty()) {
                return Single.merge(requests);
            }
        }

        return Flowable.just(new ArrayList<>());
    }

    private Single<List<Card>> loadCardsForProvider(boolean refreshRequired, String providerId) {
        return Single.fromCallable(() -> fetchCardsForClient(refreshRequired, providerId))
                .map(cards -> updateCardsForClient(providerId, cards));
    }

    private static List fetchCardsForClient(boolean refreshRequired, String providerId) throws Exception {
        return CardApi.loadProviderCards(refreshRequired, providerId, false);
    }

    /**
     * Does nothing when the client provider is unavailable. Otherwise, every client's crew card
     * and options entry are cleared.
     */
    public void removeCardsForClients() {
        if (!ClientInfoProvider.getInstance().isAvailable()) return;

        List<ClientInfo> clientList = ClientInfoProvider.getInstance().getClients();
        if (clientList != null && !clientList.isEmpty()) {
            for (ClientInfo clientInfo : clientList) {
                OrderPaymentStorage.clearCrewCard(clientInfo.getId());
                options.clearClient(clientInfo.getId());
            }
        }
    }

    private void removeCardFromCache(String cardToken) {
        OrderPaymentStorage.removeCard(cardToken);
    }

    /**
     * resetCaches() also drops the per-provider card lists, while clearCardCache() clears only the
     * general list.
     */
    public void resetCaches() {
        CardStorage.clear();
        CardStorage.clearProviders();
    }

    public void clearCardCache() {
        CardStorage.clear();
    }

    /**
     * Falls back to the default selection when card payment is enabled but the current client's
     * card is blocked.
     */
    private void clearInactiveCardState() {
        ClientInfo clientInfo = ClientInfoProvider.getInstance().getCurrentClient();
        if (isCardPaymentEnabled() && clientInfo != null && clientInfo.isCardBlocked()) {
            options.selectDefault();
        }
    }

    /**
     * Selects the default only when options report that a default selection is needed.
     */
    private void clearCardIfSet() {
        if (options.needsDefaultSelection()) {
            options.selectDefault();
        }
    }

    public String getPaymentTitle(Context context) {
        return PaymentHelper.getPaymentTitle(context);
    }

    public void clearAllPaymentState() {
        clearPaymentState();
    }

    private void clearPaymentState() {
        options.clearState();
    }

    /**
     * The steps run in a fixed order. The cash check reads the stored method first, then the
     * default fallback and state clearing follow. clearInactiveCardState() runs last, so its
     * selectDefault is the final change to options in this sequence.
     */
    public void resetAllStates() {
        syncCashCard();
        clearCardIfSet();
        clearPaymentState();
        clearInactiveCardState();
    }

    public void resetSession() {
        PaymentSession.reset();
    }

    /**
     * Passes the current order id and crew id pair to storage, and writes nothing without an
     * order. clearCardBinding() passes the same pair to bindTaxiCard().
     */
    public void saveCardBinding() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            String crewId = CrewProvider.getInstance().getCurrentCrewId();
            OrderPaymentStorage.bindCard(String.valueOf(clientOrder.getId()), crewId);
        }
    }

    public void clearCardBinding() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            String crewId = CrewProvider.getInstance().getCurrentCrewId();
            OrderPaymentStorage.bindTaxiCard(String.valueOf(clientOrder.getId()), crewId);
        }
    }

    public void clearCard(String cardToken) {
        OrderPaymentStorage.clearCard(cardToken);
    }

    public void markOrder(String orderId) {
        OrderPaymentStorage.markOrder(orderId);
    }

    /**
     * An id of 0 or less returns null without reading storage. The clear methods below ignore such
     * ids in the same way.
     */
    public String getCardForClient(int clientId) {
        if (clientId > 0) {
            return OrderPaymentStorage.getClientCard(String.valueOf(clientId));
        }
        return null;
    }

    public void clearCardForClient(int clientId) {
        if (clientId > 0) {
            OrderPaymentStorage.clearClientCard(String.valueOf(clientId));
        }
    }

    public String getCardTypeForCrew(int clientId) {
        return OrderPaymentStorage.getCrewPaymentType(clientId);
    }

    public void clearCardForCrew(int clientId) {
        if (clientId > 0) {
            OrderPaymentStorage.clearCrewCard(clientId);
        }
    }

    /**
     * Clears both the client entry and the crew entry for the current client, and does nothing
     * when there is none.
     */
    public void clearCurrentClientCard() {
        ClientInfo clientInfo = ClientInfoProvider.getInstance().getCurrentClient();
        if (clientInfo != null) {
            clearCardForClient(clientInfo.getId());
            clearCardForCrew(clientInfo.getId());
        }
    }

    /**
     * Returns an empty string, not null, for a non-positive taxi id.
     */
    public String getCardMask(long taxiId) {
        if (taxiId > 0) {
            return OrderPaymentStorage.getCardMask(taxiId);
        }
        return "";
    }

    public void clearCardTypes(Order clientOrder) {
        if (clientOrder != null) {
            OrderPaymentStorage.clearCardTypes(clientOrder.getId());
        }
    }

    public void setCardVisible(boolean showCard) {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            String crewId = CrewProvider.getInstance().getCurrentCrewId();
            OrderPaymentStorage.setCardVisible(showCard, String.valueOf(clientOrder.getId()), crewId);
        }
    }

    /**
     * Stores the BonusInfo in options. applyBonusInfo() calls it so a loaded value is kept before
     * it is emitted.
     */
    public void setCardInfo(BonusInfo bonusInfo) {
        if (options != null) {
            options.setBonusInfo(bonusInfo);
        }
    }

    public BonusInfo getBonusInfo() {
        if (options != null) {
            return options.getBonusInfo();
        }
        return null;
    }

    /**
     * Only the bisys bonus system triggers a request, and its result is stored into options before
     * it is emitted. Other systems emit BonusInfo.empty() without touching options.
     */
    public Single<BonusInfo> loadBonusInfo(String orderId) {
        if (isBisysProvider()) {
            return Single.fromCallable(() -> fetchBonusInfo(orderId))
                    .map(info -> applyBonusInfo(info));
        }
        return Single.just(BonusInfo.empty());
    }

    private static BonusInfo fetchBonusInfo(String orderId) throws Exception {
        return PaymentApi.getBonusInfo(orderId);
    }

    private BonusInfo applyBonusInfo(BonusInfo info) throws Exception {
        setCardInfo(info);
        return info;
    }

    /**
     * The paid amount is capped at the order price. For example, 700 against a price of 500 stores
     * 500, and 300 stores 300.
     */
    public void setTipAmount(double amount) {
        if (options != null) {
            options.setPaidAmount(Math.min(amount, options.getOrderPrice()));
        }
    }

    public void clearTips() {
        if (options != null) {
            options.clearTips();
        }
    }

    public void clearSelection() {
        if (options != null) {
            options.clearSelection();
        }
    }

    /**
     * Uses the balance as the amount, capped by the order price. For example, balance 800 with
     * price 500 gives 500.
     */
    public void clampTipToLimit() {
        if (options != null) {
            options.setPaidAmount(Math.min(options.getBalance(), options.getOrderPrice()));
        }
    }

    /**
     * The value goes into the balance, which clampTipToLimit() then reads as its cap source.
     */
    public void setTipLimit(double amount) {
        if (options != null) {
            options.setBalance(amount);
        }
    }

    public void setTipEnabled(boolean enabled) {
        if (options != null) {
            options.setTipEnabled(enabled);
        }
    }

    /**
     * Negative amounts are raised to 0, so -20 stores 0. Nothing is stored unless the current
     * client, or the default one, allows discounts.
     */
    public void setTipsAmount(double amount) {
        if (options != null && getClientInfoOrEmpty().isDiscountAllowed()) {
            options.setDiscountAmount(Math.max(amount, 0.0), getCrewTypeId());
        }
    }

    public void setTipsApplied(boolean applied) {
        if (options != null && getClientInfoOrEmpty().isDiscountAllowed()) {
            options.setDiscountApplied(applied, getCrewTypeId());
        }
    }

    /**
     * Acts only for full payment with a current client. Cards are shown exactly when the order
     * price equals the options balance or the client's balance. The comparison is exact double
     * equality, so 500.0 against 499.999 hides them.
     */
    public void updateTipState() {
        ClientInfo client = ClientInfoProvider.getInstance().getCurrentClient();
        if (options == null || client == null) return;
        double orderPrice = options.getOrderPrice();
        boolean fullPayment = options.isFullPayment();
        double balance = options.getBalance();
        double clientBalance = client.getBalance();
        if (fullPayment) {
            boolean visible = orderPrice == balance || orderPrice == clientBalance;
            setCardsVisibleInternal(visible);
        }
    }

    public void setPaymentInfo(PaymentMethod info) {
        if (info != null && options != null) {
            options.setPaymentMethod(info);
        }
    }

    public void resetDiscount() {
        if (options != null) {
            options.resetDiscount();
        }
    }

    public void clearDiscount() {
        if (options != null) {
            options.clearDiscount();
        }
    }

    /**
     * The PaymentHelper instance belongs to this manager and reset() does not replace it, so the
     * sequence continues across resets.
     */
    public int getSequence() {
        return paymentHelper.getSequence();
    }

    /**
     * Non-positive kszId values are ignored.
     */
    public void setCardFlag(long kszId, boolean lastDigits) {
        if (kszId > 0) {
            OrderPaymentStorage.setCardFlag(kszId, lastDigits);
        }
    }

    /**
     * Written only while a current order exists. The storage call itself takes no order id.
     */
    public void setPaymentConfirmed(boolean confirmed) {
        if (OrderManager.getInstance().getCurrentOrder() != null) {
            OrderPaymentStorage.setPaymentConfirmed(confirmed);
        }
    }

    public void clearCardFlag(Order clientOrder) {
        if (clientOrder != null) {
            OrderPaymentStorage.clearCardFlag(clientOrder.getId());
        }
    }

    public void resetCardFlag() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            OrderPaymentStorage.resetCardFlag(clientOrder.getId());
        }
    }

    public void clearTipsState() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            OrderPaymentStorage.clearTipsState(clientOrder.getId());
        }
    }

    public boolean hasPayment() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            return OrderPaymentStorage.hasPayment(clientOrder.getId());
        }
        return false;
    }

    public boolean isTipsAvailable() {
        if (options != null) {
            return options.hasTips();
        }
        return false;
    }

    public boolean isTipsEnabled() {
        if (options != null) {
            return options.isTipsEnabled();
        }
        return false;
    }

    /**
     * CardNamesLoader.load runs on subscription.
     */
    public Single<String> loadCardNames() {
        return Single.fromCallable(CardNamesLoader::load);
    }

    public double getTipPercent() {
        return ClientPaymentSettings.getTipPercent();
    }

    public String getPaymentKey() {
        return GateSettings.getPaymentKey();
    }

    /**
     * Sums of zero or below are returned unchanged, and options are not consulted for them.
     */
    public double getTipWithPercent(double summary, double percent) {
        if (options == null || summary <= 0) return summary;
        return options.getPriceWithPercent(summary, percent);
    }

    public double getTipWithDiscount(double summary) {
        if (options == null || summary <= 0) return summary;
        return options.getPriceWithDiscount(summary);
    }

    /**
     * -1 means discounts are not allowed for the client, which is distinct from a real discount of
     * 0.
     */
    public double getDiscount() {
        if (options != null && getClientInfoOrEmpty().isDiscountAllowed()) {
            return options.getDiscount(getCrewTypeId());
        }
        return -1;
    }

    /**
     * Example: a maximum discount of 800 against an order price of 500 gives 500.
     */
    public double getMaxDiscount() {
        if (options != null) {
            return Math.min(options.getMaxDiscount(), options.getOrderPrice());
        }
        return 0;
    }

    /**
     * A null crew type uses id 0, the same id getCrewTypeId() uses when nothing is selected.
     */
    public double getDiscountForCrew(CrewType crewType) {
        if (options != null && getClientInfoOrEmpty().isDiscountAllowed()) {
            return options.getDiscount(crewType != null ? crewType.getId() : 0);
        }
        return -1;
    }

    public boolean hasCrewDiscount(CrewType crewType) {
        if (options != null && getClientInfoOrEmpty().isDiscountAllowed()) {
            return options.hasDiscount(crewType != null ? crewType.getId() : 0);
        }
        return false;
    }

    public void setCardsVisibleInternal(boolean visible) {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            OrderPaymentStorage.setCardsVisible(clientOrder.getId(), visible);
        }
    }

    public boolean isFeatureBEnabled() {
        return PaymentFeatures.isFeatureBEnabled();
    }

    public boolean isFeatureCEnabled() {
        return PaymentFeatures.isFeatureCEnabled();
    }

    public boolean isFeatureDEnabled() {
        return PaymentFeatures.isFeatureDEnabled();
    }

    /**
     * Also requires isOnline(), which is the inverse of GateSettings.isOffline().
     */
    public boolean isBankCardAllowed() {
        return GateSettings.isBankCardAllowed() && isOnline();
    }

    public boolean isDriverMode() {
        return GateSettings.isDriverMode();
    }

    /**
     * A null client counts as payable. When isDriverMode() is true, the client is cash-only or
     * payments are disabled, the client is payable if it has cards, is cash-only or payments are
     * disabled. So in driver mode, a client that is not cash-only, with payments enabled, needs at
     * least one cached card.
     */
    public boolean isClientPayable(ClientInfo clientInfo) {
        if (clientInfo == null) return true;
        if (isDriverMode() || clientInfo.isCashOnly() || isPaymentDisabled()) {
            return hasCardsFor(clientInfo)
                    || clientInfo.isCashOnly()
                    || isPaymentDisabled();
        }
        return true;
    }

    public boolean isPaymentDisabled() {
        return !GateSettings.isPaymentEnabled();
    }

    /**
     * Clients with a provider are checked against that provider's cached list, and others against
     * the general list. getCardsForClient() gives an empty list for a null or empty provider id.
     */
    public boolean hasCardsFor(ClientInfo clientInfo) {
        if (clientInfo != null) {
            if (clientInfo.hasProvider()) {
                List<Card> cards = getCardsForClient(clientInfo.getProviderId());
                return cards != null && !cards.isEmpty();
            } else {
                List<Card> cards = getCardList();
                return cards != null && !cards.isEmpty();
            }
        }
        return false;
    }

    public void setSberPayAvailable(boolean available) {
        sberPayAvailable = available;
    }

    public void setUseSberbank(boolean canUseSberbank) {
        useSberbank = canUseSberbank;
    }

    /**
     * Requires card acceptance and the GateSettings payment mode "sberbank". The mode must be
     * non-null because equals is called on it.
     */
    public boolean isSberbankPayment() {
        return isCardAccepted()
                && getPaymentMode().equals("sberbank");
    }

    public boolean isCardAccepted() {
        return GateSettings.isCardAccepted();
    }

    public boolean isCashlessWithoutCash() {
        return options.isGpaySelected() && !isGpayRestricted();
    }

    public boolean isGpayRestricted() {
        return GateSettings.isGpayRestricted();
    }

    /**
     * True for a cashless selection when Google Pay is not the only option, neither bonus nor cash
     * is selected, and the current order's card is not flagged by isCardEnabled().
     */
    public boolean isWebPaymentOnly() {
        return options.isCashlessSelected()
                && !GateSettings.isOnlyGpay()
                && !options.isBonusSelected()
                && !options.isCashSelected()
                && !isCardEnabled();
    }

    public boolean isCardSelected() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            return OrderPaymentStorage.isCardSelected(clientOrder.getId());
        }
        return false;
    }

    /**
     * isSberPayOnly() and isSberPayReady() can never both be true: one requires
     * GateSettings.isSberPayOnly() and the other requires its negation.
     */
    public boolean isSberPayOnly() {
        return isCardAccepted()
                && GateSettings.isSberPayOnly();
    }

    public boolean isSberPayReady() {
        return isCardAccepted()
                && options.isSberPaySelected()
                && !GateSettings.isSberPayOnly();
    }

    public boolean isGpayAllowed() {
        return options.isGpaySelected()
                && !GateSettings.isGpayRestricted();
    }

    /**
     * A current client with a provider that disallows Google Pay blocks it outright. Otherwise
     * Google Pay mode, enabled payments and a payment that is not full are all required.
     */
    public boolean canUseGpay() {
        ClientInfo client = ClientInfoProvider.getInstance().getCurrentClient();
        if (client != null && client.hasProvider() && !client.isGpayAllowed()) return false;
        return GateSettings.isGpayMode()
                && isPaymentEnabled()
                && !options.isFullPayment();
    }

    public boolean isCardOrdered(Order clientOrder) {
        if (clientOrder != null) {
            return OrderPaymentStorage.isCardOrdered(clientOrder.getId());
        }
        return false;
    }

    public boolean isGpayOnly() {
        ClientInfo client = ClientInfoProvider.getInstance().getCurrentClient();
        return client != null
                && options.isContractSelected()
                && client.isCashOnly();
    }

    public boolean isCashlessOnly() {
        return !isOnlyGpay() && !options.isGpaySelected() && !options.isTipsAllowed() && ClientPaymentSettings.isCashlessOnly();
    }

    /**
     * When cashless is selected, exactly one of isOnlyGpay() and isCashlessAllowed() is true,
     * since they test the same gate flag with opposite signs.
     */
    public boolean isOnlyGpay() {
        return options.isCashlessSelected() && GateSettings.isOnlyGpay();
    }

    public boolean canUsePayment(PaymentMethod status) {
        if (status != null && options != null) {
            return options.isPaymentMethodSelected(status);
        }
        return false;
    }

    public boolean isSberbankSupported() {
        return sberPayAvailable;
    }

    /**
     * Requires an available client provider, a current client that allows card payment, and card
     * payment enabled for that client.
     */
    public boolean canUseCardPayment() {
        boolean active = ClientInfoProvider.getInstance().isAvailable();
        if (!active) return false;
        ClientInfo clientInfo = ClientInfoProvider.getInstance().getCurrentClient();
        if (clientInfo == null) return false;
        return clientInfo.isCardPaymentAllowed()
                && isCardPaymentEnabled();
    }

    public boolean isCurrentClientPaymentAvailable() {
        return isClientPaymentAvailable(ClientInfoProvider.getInstance().getCurrentClient());
    }

    /**
     * Requires SberPay to be allowed in the app config and a non-null client. A corporate client
     * qualifies in taxi mode when it has no provider and no card payment. Any other client must be
     * personal, in taxi mode and without card payment.
     */
    public boolean isClientPaymentAvailable(ClientInfo clientInfo) {
        boolean allowed = AppConfig.getInstance().isSberPayAllowed();
        if (allowed && clientInfo != null) {
            PaymentManager manager = getInstance();
            if (clientInfo.isCorporate()) {
                return manager.isInTaxiMode() && !clientInfo.hasProvider() && !clientInfo.isCardPaymentAllowed();
            }
            return clientInfo.isPersonal() && manager.isInTaxiMode() && !clientInfo.isCardPaymentAllowed();
        }
        return false;
    }

    /**
     * PaymentApi.checkResult runs on each successful result. If it throws, subscribers receive
     * that error instead of the result.
     */
    public Single<PaymentResult> loadPayment(String orderId, String cardToken) {
        return Single.fromCallable(() -> fetchPayment(orderId, cardToken))
                .doOnSuccess(PaymentApi::checkResult);
    }

    private static PaymentResult fetchPayment(String orderId, String cardToken) throws Exception {
        return PaymentApi.getPayment(orderId, cardToken);
    }

    /**
     * Same as loadPaymentOptionFlow() with the added checkResult step. Both pass their flag to
     * loadPaymentOptionInternal() as forceRequest.
     */
    public Single<PaymentResult> loadPaymentOptionObservable(Order clientOrder, boolean withPrice) {
        return Single.fromCallable(() -> loadPaymentOptionAlt(clientOrder, withPrice))
                .doOnSuccess(PaymentApi::checkResult);
    }

    public Single<PaymentResult> loadPaymentOptionFlow(Order clientOrder, boolean forceRequest) {
        return Single.fromCallable(() -> loadPaymentOption(clientOrder, forceRequest));
    }

    private PaymentResult loadPaymentOption(Order clientOrder, boolean forceRequest) throws Exception {
        return loadPaymentOptionInternal(clientOrder, forceRequest);
    }

    private PaymentResult loadPaymentOptionAlt(Order clientOrder, boolean forceRequest) throws Exception {
        return loadPaymentOptionInternal(clientOrder, forceRequest);
    }

    /**
     * Error results pass through untouched. A payment that is not yet completed has its status
     * saved for the order, and a completed one has its order entry and card-type entries cleared.
     */
    private static PaymentResult handlePaymentResult(Order clientOrder, PaymentResult paymentOption) throws Exception {
        if (!paymentOption.isError()) {
            if (!paymentOption.isCompleted()) {
                OrderPaymentStorage.saveStatus(clientOrder.getId(), paymentOption.getStatus());
            } else {
                OrderPaymentStorage.clearOrder(clientOrder.getId());
                OrderPaymentStorage.clearCardTypes(clientOrder.getId());
            }
        }

        return paymentOption;
    }

    /**
     * Polls without touching storage, while loadPaymentOptionSingleAlt() runs
     * handlePaymentResult() on each result. Both poll at once and then every 3000 ms, until the
     * subscriber cancels or a request throws.
     */
    public Flowable<PaymentResult> loadPaymentOptionSingle(Order clientOrder, boolean forceRequest) {
        return Flowable.defer(() -> pollPaymentOption(clientOrder, forceRequest));
    }

    private Publisher pollPaymentOption(Order clientOrder, boolean forceRequest) throws Exception {
        return Flowable.interval(0L, 3000L, TimeUnit.MILLISECONDS)
                .map(tick -> loadPaymentOptionTimedAlt(clientOrder, forceRequest, tick));
    }

    private PaymentResult loadPaymentOptionTimedAlt(Order clientOrder, boolean forceRequest, Long tick) throws Exception {
        return loadPaymentOptionInternal(clientOrder, forceRequest);
    }

    public Flowable<PaymentResult> loadPaymentOptionSingleAlt(Order clientOrder, boolean forceRequest) {
        return Flowable.defer(() -> pollAndStorePaymentOption(clientOrder, forceRequest));
    }

    private Publisher pollAndStorePaymentOption(Order clientOrder, boolean forceRequest) throws Exception {
        return Flowable.interval(0L, 3000L, TimeUnit.MILLISECONDS)
                .map(tick -> loadPaymentOptionTimed(clientOrder, forceRequest, tick))
                .map(paymentOption -> handlePaymentResult(clientOrder, paymentOption));
    }

    private PaymentResult loadPaymentOptionTimed(Order clientOrder, boolean forceRequest, Long tick) throws Exception {
        return loadPaymentOptionInternal(clientOrder, forceRequest);
    }

    /**
     * A null order gives null. A client id above 0 whose client is known is routed by provider:
     * the provider payment call with its id, or the order payment call. Unknown or non-positive
     * client ids also fall back to the order payment call.
     */
    private PaymentResult loadPaymentOptionInternal(Order clientOrder, boolean forceRequest) throws IOException, IllegalArgumentException {
        if (clientOrder == null) return null;
        int clientId = clientOrder.getClientId();
        if (clientId > 0) {
            ClientInfo clientInfo = ClientInfoProvider.getInstance().getClient(clientId);
            if (clientInfo != null) {
                return clientInfo.hasProvider()
                        ? PaymentApi.getProviderPayment(clientInfo.getProviderId(), clientOrder, forceRequest)
                        : PaymentApi.getOrderPayment(clientOrder, forceRequest);
            }
        }
        return PaymentApi.getOrderPayment(clientOrder, forceRequest);
    }

    public String getCurrencyName() {
        return GateSettings.getCurrencyName();
    }

    public int getCurrencyDigits() {
        return PaymentHelper.getCurrencyDigits(GateSettings.getCurrencyName());
    }

    public boolean isOnline() {
        return !GateSettings.isOffline();
    }

    public boolean isCashAllowed() {
        return options.isCashSelected() && !GateSettings.isSberPayOnly();
    }

    public boolean isSberbankEnabled() {
        return ClientPaymentSettings.isSberbankEnabled();
    }

    /**
     * Reads the web-pay gate flag and the web-pay selection in options; no Google Pay flag is
     * checked here.
     */
    public boolean isGpayEnabled() {
        if (options == null) return false;
        return isWebPayEnabled()
                && options.isWebPaySelected();
    }

    public String getCardAlias() {
        return ClientPaymentSettings.getCardAlias();
    }

    public boolean isCashlessAllowed() {
        return options.isCashlessSelected() && !GateSettings.isOnlyGpay();
    }

    /**
     * False unless isSberbankPayment() holds. Otherwise true when any cached card, skipping nulls,
     * is flagged by isSberCard().
     */
    public boolean hasActiveCard() {
        if (!isSberbankPayment()) return false;
        for (Card card : getCardList()) {
            if (card != null && card.isSberCard()) return true;
        }
        return false;
    }

    public boolean hasStoredCard() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        if (clientOrder != null) {
            return OrderPaymentStorage.hasStoredCard(String.valueOf(clientOrder.getId()));
        }
        return false;
    }

    public boolean isCardsRequired() {
        return cardsRequired;
    }

    public boolean isTaxiPayEnabled() {
        return ClientPaymentSettings.isTaxiPayEnabled();
    }

    /**
     * Uses the same order and crew storage lookup as isCardEnabled(), with the caller's two
     * strings as the key.
     */
    public String getCardIdForClient(String cardId, String code) {
        return OrderPaymentStorage.getOrderCard(cardId, code);
    }

    public int getProviderId() {
        return GateSettings.getProviderId();
    }

    public String getPaymentVersion() {
        return GateSettings.getPaymentVersion();
    }

    public String getCardToken(long taxiId) {
        return OrderPaymentStorage.getCardToken(taxiId);
    }

    public String getPaymentProvider() {
        return GateSettings.getPaymentProvider();
    }

    public String getPaymentLogin() {
        return GateSettings.getPaymentLogin();
    }

    /**
     * Never returns null. A missing list becomes a new empty list that is not stored, so adding to
     * it does not change CardStorage.
     */
    public List<Card> getCardList() {
        List<Card> allCards = CardStorage.getCards();
        return allCards == null ? new ArrayList<>() : allCards;
    }

    public List<Card> getCardsForClient(String providerId) {
        if (providerId != null && !providerId.isEmpty()) {
            return CardStorage.getProviderCards(providerId);
        }
        return new ArrayList<>();
    }

    public int getCardsHash() {
        return CardStorage.getCardsHash();
    }

    private static List fetchCardList(boolean refreshRequired) throws Exception {
        return CardApi.loadCards(refreshRequired, true);
    }

    /**
     * A current client id of -1 uses the global setting. Any other id, including 0, uses the
     * per-client setting.
     */
    public boolean isCardPaymentEnabled() {
        int activeClientId = ClientInfoProvider.getInstance().getCurrentClientId();
        if (activeClientId != -1) {
            return ClientPaymentSettings.isCardPaymentEnabledForClient(activeClientId);
        } else {
            return ClientPaymentSettings.isCardPaymentEnabled();
        }
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getSelectedCardId() {
        return cardId;
    }

    public void setSelectedCardId(String token) {
        cardId = token;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String type) {
        paymentType = type;
    }

    public double getCommission() {
        return ClientPaymentSettings.getCommission();
    }

    public double getRetryCount() {
        return ClientPaymentSettings.getRetryCount();
    }

    public boolean isWebPayEnabled() {
        return GateSettings.isWebPayEnabled();
    }

    /**
     * Unlike isApplicationMode(), this tolerates a null form type.
     */
    public boolean isWebFormMode() {
        String type = GateSettings.getFormType();
        return type != null && type.equals("webform");
    }

    public boolean isCardLocked() {
        return GateSettings.isCardLocked();
    }

    public double getBalance() {
        return options != null ? options.getBalance() : 0.0;
    }

    public boolean isSberPayEnabled() {
        return GateSettings.isSberPayEnabled();
    }

    public boolean isPaymentEnabled() {
        return ClientPaymentSettings.isPaymentEnabled();
    }

    public boolean isInTaxiMode() {
        return GateSettings.isInTaxiMode();
    }

    public PaymentsClient getGoogleClient() {
        return googlePayClient;
    }

    public GooglePayHelper getPaymentClient() {
        return gatewayClient;
    }

    public boolean isCardsUpdated() {
        return cardsUpdated;
    }

    public void setCardsUpdated(boolean updateCardsList) {
        cardsUpdated = updateCardsList;
    }

    public void setCardsRequired(boolean isCardsRequired) {
        cardsRequired = isCardsRequired;
    }

    /**
     * Requires the feature flag, a current order, and "calc_completed" as that order's state
     * string.
     */
    public boolean isCalcCompleted() {
        Order clientOrder = OrderManager.getInstance().getCurrentOrder();
        return PaymentFeatures.isCalcCompletedFeatureOn()
                && clientOrder != null
                && "calc_completed".equals(clientOrder.getState());
    }

    /**
     * Returns the per-session fields to their initial values, with a fresh options object and
     * availability subject. The two Google Pay fields are set to null rather than rebuilt, the
     * static sberPayAvailable and the PaymentHelper are left alone, and getInstance() keeps
     * returning this same object.
     */
    public void reset() {
        options = new PaymentOptions();
        cardId = null;
        cardNumber = null;
        paymentType = null;
        loading = false;
        loadSubject = null;
        deleting = false;
        deleteSubject = null;
        googlePayClient = null;
        gatewayClient = null;
        cardsRequired = false;
        availabilitySubject = BehaviorSubject.create();
        cardsUpdated = false;
        useSberbank = false;
    }
}
