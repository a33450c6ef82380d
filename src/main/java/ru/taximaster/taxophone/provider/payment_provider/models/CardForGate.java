/*
 * Has two public text fields and no behaviour; both start null.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * A card to bind: its number, and the provider whose list gets it (none for the user's own list).
 */
public class CardForGate {
    public String number;
    public String providerId;
}
