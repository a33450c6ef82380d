/*
 * Static, blocking calls to the order payment endpoints, each a single ApiClient.post whose answer
 * is decoded into the named model. Several methods share one endpoint and differ only in which
 * optional fields they send: payment/status takes a card id, a provider id or a force flag, and
 * payment/pay an optional card id. checkResult turns a returned error into the same kind of
 * IOException that a server error status gives, so callers can handle both in one catch.
 */
package paymentapi;

import api.ApiClient;

import java.io.IOException;

import order.Order;

import ru.taximaster.taxophone.provider.payment_provider.models.BonusInfo;
import ru.taximaster.taxophone.provider.payment_provider.models.CashlessTransaction;
import ru.taximaster.taxophone.provider.payment_provider.models.PaymentResult;
import ru.taximaster.taxophone.provider.payment_provider.models.TipsTransaction;

/**
 * Order payments on the server. An order token or order id is the order's id as a string.
 */
public class PaymentApi {
    public static CashlessTransaction createCashlessTransaction(String orderToken, double amount) throws IOException {
        return ApiClient.getInstance().post("cashless/create", CashlessTransaction.class,
                "orderId", orderToken, "amount", amount);
    }

    /**
     * Same shape as createCashlessTransaction but on the tips endpoint, answered as a
     * TipsTransaction.
     */
    public static TipsTransaction createTips(String orderToken, double amount) throws IOException {
        return ApiClient.getInstance().post("tips/create", TipsTransaction.class, "orderId", orderToken, "amount", amount);
    }

    /**
     * The order's latest cashless transaction.
     */
    public static CashlessTransaction getCashlessTransaction(String orderToken) throws IOException {
        return ApiClient.getInstance().post("cashless/get", CashlessTransaction.class, "orderId", orderToken);
    }

    public static TipsTransaction getTipsTransaction(String orderToken) throws IOException {
        return ApiClient.getInstance().post("tips/get", TipsTransaction.class, "orderId", orderToken);
    }

    /**
     * Pays the order cashless, which also settles its open cashless transaction.
     */
    public static PaymentResult payOrder(String orderToken, double amount) throws IOException {
        return ApiClient.getInstance().post("payment/pay", PaymentResult.class, "orderId", orderToken, "amount", amount);
    }

    /**
     * Same endpoint as payOrder, with the card id added to the body.
     */
    public static PaymentResult payOrderWithCard(String orderToken, String cardId, double amount) throws IOException {
        return ApiClient.getInstance().post("payment/pay", PaymentResult.class,
                "orderId", orderToken, "cardId", cardId, "amount", amount);
    }

    /**
     * Pays from the bonus balance of the order's client; the result carries the balance left.
     */
    public static PaymentResult payBonuses(String orderId, double amount) throws IOException {
        return ApiClient.getInstance().post("payment/bonuses", PaymentResult.class, "orderId", orderId, "amount", amount);
    }

    /**
     * Same endpoint as getPayment and the order variants, with only the token sent.
     */
    public static PaymentResult getPaymentResult(String orderToken) throws IOException {
        return ApiClient.getInstance().post("payment/status", PaymentResult.class, "orderId", orderToken);
    }

    public static BonusInfo getBonusInfo(String orderId) throws IOException {
        return ApiClient.getInstance().post("bonus/info", BonusInfo.class, "orderId", orderId);
    }

    /**
     * The card must be bound.
     */
    public static PaymentResult getPayment(String orderId, String cardId) throws IOException {
        return ApiClient.getInstance().post("payment/status", PaymentResult.class, "orderId", orderId, "cardId", cardId);
    }

    /**
     * The provider must be the one of the order's client.
     */
    public static PaymentResult getProviderPayment(String providerId, Order order, boolean force) throws IOException {
        // Unlike the string token used elsewhere, orderId here is the order's numeric id from
        // getId, so it is serialized as a JSON number.
        return ApiClient.getInstance().post("payment/status", PaymentResult.class,
                "orderId", order.getId(), "providerId", providerId, "force", force);
    }

    /**
     * Same as getProviderPayment without a provider id.
     */
    public static PaymentResult getOrderPayment(Order order, boolean force) throws IOException {
        return ApiClient.getInstance().post("payment/status", PaymentResult.class, "orderId", order.getId(), "force", force);
    }

    /**
     * An error result becomes an IOException carrying its error code.
     */
    public static void checkResult(PaymentResult result) throws IOException {
        // result must not be null. When isError holds, the error string becomes the exception
        // message, as ApiClient does with a server's error code.
        if (result.isError()) {
            throw new IOException(result.error);
        }
    }
}
