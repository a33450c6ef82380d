/*
 * Lists eight payment methods; PaymentOptions holds one of them, or null when none is chosen.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * The ways an order can be paid.
 */
public enum PaymentMethod {
    CASH,
    CARD,
    CASHLESS,
    GPAY,
    SBERPAY,
    BONUS,
    CONTRACT,
    WEB_PAY
}
