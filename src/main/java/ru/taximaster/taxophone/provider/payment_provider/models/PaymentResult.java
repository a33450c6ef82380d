/*
 * Wraps a payment status reply; the getters read the public fields directly.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

/**
 * An order's payment state: "waiting" or "completed", the error code of its last refused payment
 * (null if none) and, after a bonus payment, the client's bonus balance left.
 */
public class PaymentResult {
    public String status;
    public String error;
    /**
     * Kept as text, not as a number.
     */
    public String bonusBalance;

    public String getBonusBalance() {
        return bonusBalance;
    }

    public boolean isError() {
        // Any non-null error counts, even an empty string.
        return error != null;
    }

    public boolean isCompleted() {
        // Puts the constant first, so a null status simply reads as not completed.
        return "completed".equals(status);
    }

    public String getStatus() {
        return status;
    }
}
