/*
 * Carries only the id of the card to check.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * Asks whether a bound card can pay.
 */
public class PaymentCheck {
    public String cardId;
}
