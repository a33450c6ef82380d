/*
 * A plain holder of a transaction id and a payment system name.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * Asks whether a wallet transaction has been paid.
 */
public class GpayStatusRequest {
    public String transactionId;
    public String paymentSystem;
}
