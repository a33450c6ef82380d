/*
 * Models a card's id and name, plus its enabled and SberPay flags.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * A bound card as the server lists it.
 */
public class Card {
    public String id;
    public String name;
    public boolean enabled;
    public boolean sberCard;

    public String getId() {
        return id;
    }

    public boolean isSberCard() {
        return sberCard;
    }

    /**
     * This is the only setter; the other fields are public and are set directly.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
