/*
 * The caller fills in the public fields directly; only paymentSystem also has a setter.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * A wallet (Google Pay or SberPay) payment: the wallet's card data and token, the amount and the
 * order it pays (id 0 for none).
 */
public class CardPaymentRequest {
    public PaymentOptions.GpayCardInfo cardInfo;
    public String token;
    public double amount;
    public String uid;
    public long orderId;
    public String paymentSystem;

    /**
     * Assigns the same public field that callers may also set directly.
     */
    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }
}
