/*
 * Holds two public text fields with no methods; both stay null until assigned.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * The server's answer to a SberPay card binding: the new card and, for a SberPay binding, the
 * link that opens the bank's app to confirm it.
 */
public class CardBindingResult {
    public String cardId;
    public String deepLink;
}
