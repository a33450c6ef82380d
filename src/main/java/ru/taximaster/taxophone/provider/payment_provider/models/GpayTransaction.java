/*
 * Models a wallet transaction's id, payment system, order and paid flag.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

public class GpayTransaction {
    /**
     * The answer when no transaction is asked for: no id.
     */
    public static final GpayTransaction EMPTY_TRAN = new GpayTransaction();

    public String id;
    public String paymentSystem;
    public long orderId;
    public boolean paid;
}
