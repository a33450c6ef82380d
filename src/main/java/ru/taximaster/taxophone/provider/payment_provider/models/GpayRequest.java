/*
 * A plain request holder with two public fields and no methods.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * Asks for a wallet transaction of a payment system ("gpay" or "sberpay"), for an order (id 0 for
 * none).
 */
public class GpayRequest {
    public String paymentSystem;
    public long orderId;
}
