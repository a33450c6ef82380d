/*
 * Holds a client's id, type, balance and payment permission flags, read through getters only.
 */
package ru.taximaster.taxophone.provider.client_info_provider.models;

public class ClientInfo {
    /**
     * Has a single constant; getType() still returns null when type was never set.
     */
    public enum ClientType {
        INDIVIDUAL
    }

    /**
     * No setter or constructor in this class assigns these fields, so a plain instance keeps Java
     * defaults: id 0, null providerId and type, balance 0.0 and every flag false.
     */
    private int id;
    private String providerId;
    private ClientType type;
    private double balance;
    private boolean needsSync;
    private boolean cashOnly;
    private boolean corporate;
    private boolean personal;
    private boolean provider;
    private boolean cardsAllowed;
    private boolean cardBlocked;
    private boolean discountAllowed;
    private boolean gpayAllowed;
    private boolean cardPaymentAllowed;

    public int getId() {
        return id;
    }

    public String getProviderId() {
        return providerId;
    }

    public ClientType getType() {
        return type;
    }

    public double getBalance() {
        return balance;
    }

    public boolean needsSync() {
        return needsSync;
    }

    public boolean isCashOnly() {
        return cashOnly;
    }

    public boolean isCorporate() {
        return corporate;
    }

    public boolean isPersonal() {
        return personal;
    }

    public boolean hasProvider() {
        return provider;
    }

    public boolean isCardsAllowed() {
        return cardsAllowed;
    }

    public boolean isCardBlocked() {
        return cardBlocked;
    }

    public boolean isDiscountAllowed() {
        return discountAllowed;
    }

    public boolean isGpayAllowed() {
        return gpayAllowed;
    }

    public boolean isCardPaymentAllowed() {
        return cardPaymentAllowed;
    }
}
