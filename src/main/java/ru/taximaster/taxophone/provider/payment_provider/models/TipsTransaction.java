/*
 * Holds a tip transaction's id, order and amount.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

public class TipsTransaction {
    public String id;
    public long orderId;
    public double amount;
}
