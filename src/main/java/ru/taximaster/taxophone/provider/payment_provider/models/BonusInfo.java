/*
 * Carries a single bonus balance figure.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * The bonus account of an order's client, as the server reports it.
 */
public class BonusInfo {
    public double balance;

    public static BonusInfo empty() {
        // Returns a new instance on each call, with balance 0.
        return new BonusInfo();
    }
}
