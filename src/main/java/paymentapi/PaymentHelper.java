/*
 * Formatting helpers for payments plus a per-instance counter. formatAmount combines the currency
 * code from GateSettings with the locale from LocaleProvider.
 */
package paymentapi;

import android.content.Context;

import java.util.Currency;

import locale.LocaleProvider;

import paymentsettings.GateSettings;

import ru.taximaster.taxophone.R;

public class PaymentHelper {
    /**
     * Each PaymentHelper instance counts on its own, starting from 0.
     */
    private int sequence;

    /**
     * The next number of this helper's request sequence, from 1.
     */
    public int getSequence() {
        return ++sequence;
    }

    /**
     * The amount with as many decimals as the gate's currency has, in the app's locale.
     */
    public static String formatAmount(double amount) {
        int digits = getCurrencyDigits(GateSettings.getCurrencyName());
        // For example, 12.5 with a two-decimal currency gives "12.50" in an English locale and
        // "12,50" in a Russian one; a zero-decimal currency rounds it to "13".
        return String.format(LocaleProvider.getInstance().getLocale(), "%." + digits + "f", amount);
    }

    public static String getPaymentTitle(Context context) {
        return context.getString(R.string.payment_title);
    }

    /**
     * The decimals of an ISO 4217 currency code; 2 for an unknown code.
     */
    public static int getCurrencyDigits(String currencyName) {
        try {
            int digits = Currency.getInstance(currencyName).getDefaultFractionDigits();
            // Some codes report -1, meaning no minor unit, and that maps to 2 as well. A null code
            // throws NullPointerException, which is not caught here.
            return digits < 0 ? 2 : digits;
        } catch (IllegalArgumentException e) {
            return 2;
        }
    }
}
