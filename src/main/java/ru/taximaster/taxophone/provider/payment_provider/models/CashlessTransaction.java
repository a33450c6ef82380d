/*
 * Holds a cashless transaction's id, order, amount and paid flag.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

public class CashlessTransaction {
    public String id;
    public long orderId;
    public double amount;
    public boolean paid;
}
