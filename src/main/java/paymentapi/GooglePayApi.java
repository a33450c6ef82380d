/*
 * Builds wallet request objects and sends them through ApiClient. request and statusRequest fill
 * the objects for either system, and an order id of 0 marks a request with no order. Status
 * requests take the transaction id from PaymentManager's options, so a transaction has to be in
 * those options before a status request can name it.
 */
package paymentapi;

import api.ApiClient;

import java.io.IOException;

import ordering.OrderManager;

import payment.PaymentManager;

import ru.taximaster.taxophone.provider.payment_provider.models.CardPaymentRequest;
import ru.taximaster.taxophone.provider.payment_provider.models.CashlessTransaction;
import ru.taximaster.taxophone.provider.payment_provider.models.GpayRequest;
import ru.taximaster.taxophone.provider.payment_provider.models.GpayStatusRequest;
import ru.taximaster.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentOptions;

/**
 * Wallet payments (Google Pay "gpay", SberPay "sberpay") on the server.
 */
public class GooglePayApi {
    public static GpayRequest getGpayRequest() {
        // Uses order id 0, as createRequest also does; the order variants pass the current order's
        // id instead.
        return request("gpay", 0L);
    }

    public static GpayRequest getSberRequest() {
        return request("sberpay", 0L);
    }

    /**
     * For the current order, which must exist.
     */
    public static GpayRequest getOrderGpayRequest() {
        // Throws NullPointerException when no order is current.
        return request("gpay", OrderManager.getInstance().getCurrentOrder().getId());
    }

    public static GpayRequest getOrderSberRequest() {
        return request("sberpay", OrderManager.getInstance().getCurrentOrder().getId());
    }

    /**
     * The one builder for both systems, so only paymentSystem and orderId differ between the four
     * public variants.
     */
    private static GpayRequest request(String paymentSystem, long orderId) {
        GpayRequest request = new GpayRequest();
        request.paymentSystem = paymentSystem;
        request.orderId = orderId;
        return request;
    }

    /**
     * Asks about the transaction stored in the payment options.
     */
    public static GpayStatusRequest getStatusRequest() {
        return statusRequest("gpay");
    }

    public static GpayStatusRequest getSberStatusRequest() {
        return statusRequest("sberpay");
    }

    private static GpayStatusRequest statusRequest(String paymentSystem) {
        GpayTransaction transaction = PaymentManager.getInstance().getPaymentOptions().getGpayTransaction();
        GpayStatusRequest request = new GpayStatusRequest();
        // With no stored transaction, the id is null.
        request.transactionId = transaction != null ? transaction.id : null;
        request.paymentSystem = paymentSystem;
        return request;
    }

    /**
     * With reuse set, an unpaid transaction of the same system and order is answered instead of a
     * new one.
     */
    public static GpayTransaction createTransaction(GpayRequest request, boolean reuse) throws IOException {
        // reuse is sent as it is; the answer is the transaction the server chose, either new or
        // reused.
        return ApiClient.getInstance().post("wallet/transaction", GpayTransaction.class, "request", request, "reuse", reuse);
    }

    /**
     * Pays the order given by orderToken, or else by the request's order id; without either it is
     * a payment without an order. The order's unpaid wallet transactions of the request's system
     * become paid.
     */
    public static CashlessTransaction payOrder(CardPaymentRequest request, String orderToken) throws IOException {
        // orderToken goes under "orderId". pay passes null, so only the request's own order id, if
        // any, selects the order.
        return ApiClient.getInstance().post("wallet/pay", CashlessTransaction.class, "request", request, "orderId", orderToken);
    }

    public static CashlessTransaction pay(CardPaymentRequest request) throws IOException {
        return payOrder(request, null);
    }

    /**
     * True once the transaction is paid.
     */
    public static Boolean checkSberStatus(GpayStatusRequest request) throws IOException {
        // Same endpoint as checkStatus; the wallet system is told apart only by the request's
        // paymentSystem.
        return checkStatus(request);
    }

    public static Boolean checkStatus(GpayStatusRequest request) throws IOException {
        return ApiClient.getInstance().post("wallet/status", Boolean.class, "request", request);
    }

    public static CardPaymentRequest createOrderRequest(PaymentOptions.GpayCardInfo cardInfo, String token,
                                                        double amount, String uid, long orderId) {
        CardPaymentRequest request = new CardPaymentRequest();
        request.cardInfo = cardInfo;
        request.token = token;
        request.amount = amount;
        request.uid = uid;
        request.orderId = orderId;
        // Always "gpay"; no parameter sets another system.
        request.paymentSystem = "gpay";
        return request;
    }

    public static CardPaymentRequest createRequest(PaymentOptions.GpayCardInfo cardInfo, String token, double amount) {
        // No uid and order id 0, so payOrder treats it as a payment without an order unless an
        // order token is given.
        return createOrderRequest(cardInfo, token, amount, null, 0L);
    }
}
