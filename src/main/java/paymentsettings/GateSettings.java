/*
 * Reads the payment gate's settings from a private SharedPreferences file, with one getter per
 * key. Each getter fetches the file anew through the application instance. Nothing here writes the
 * file, so a getter returns its default until other code stores a value. Every getter also needs
 * TaxophoneApplication's onCreate to have run first, because before that the instance is null and
 * the lookup throws a NullPointerException.
 */
package paymentsettings;

import android.content.Context;
import android.content.SharedPreferences;

import ru.taximaster.taxophone.TaxophoneApplication;

/**
 * The payment gate's settings, kept in the "gate_settings"
 * preferences under the member names. Texts default to "", flags to false.
 */
public class GateSettings {

    /**
     * There is no caching: each getter calls this again, so a value written elsewhere is seen on
     * the very next call.
     */
    private static SharedPreferences prefs() {
        return TaxophoneApplication.getApplication().getSharedPreferences("gate_settings", Context.MODE_PRIVATE);
    }

    public static String getBankName() {
        return prefs().getString("bankName", "");
    }

    public static String getPaymentMode() {
        return prefs().getString("paymentMode", "");
    }

    public static String getFormType() {
        return prefs().getString("formType", "");
    }

    /**
     * A format pattern for one double amount, e.g. "%.2f ₽".
     */
    public static String getCurrencySymbol() {
        // Unlike the other texts, this defaults to the bare pattern "%.2f", which formats an
        // amount with two decimals and no symbol, e.g. 12.5 becomes 12.50 in an English locale.
        return prefs().getString("currencySymbol", "%.2f");
    }

    public static String getPaymentKey() {
        return prefs().getString("paymentKey", "");
    }

    public static String getCurrencyName() {
        return prefs().getString("currencyName", "");
    }

    public static String getPaymentVersion() {
        return prefs().getString("paymentVersion", "");
    }

    public static String getPaymentProvider() {
        return prefs().getString("paymentProvider", "");
    }

    public static String getPaymentLogin() {
        return prefs().getString("paymentLogin", "");
    }

    public static String getBonusSystem() {
        return prefs().getString("bonusSystem", "");
    }

    public static int getProviderId() {
        // This is an int key that reads 0 when absent; a value stored under "providerId" with
        // another type makes getInt throw a ClassCastException.
        return prefs().getInt("providerId", 0);
    }

    public static boolean isAlternativeMode() {
        return prefs().getBoolean("alternativeMode", false);
    }

    public static boolean isGpayMode() {
        return prefs().getBoolean("gpayMode", false);
    }

    public static boolean isOnlyGpay() {
        return prefs().getBoolean("onlyGpay", false);
    }

    public static boolean isBankCardAllowed() {
        return prefs().getBoolean("bankCardAllowed", false);
    }

    public static boolean isDriverMode() {
        return prefs().getBoolean("driverMode", false);
    }

    public static boolean isPaymentEnabled() {
        return prefs().getBoolean("paymentEnabled", false);
    }

    public static boolean isCardAccepted() {
        return prefs().getBoolean("cardAccepted", false);
    }

    public static boolean isGpayRestricted() {
        return prefs().getBoolean("gpayRestricted", false);
    }

    public static boolean isSberPayOnly() {
        return prefs().getBoolean("sberPayOnly", false);
    }

    public static boolean isOffline() {
        return prefs().getBoolean("offline", false);
    }

    public static boolean isWebPayEnabled() {
        return prefs().getBoolean("webPayEnabled", false);
    }

    public static boolean isCardLocked() {
        return prefs().getBoolean("cardLocked", false);
    }

    public static boolean isSberPayEnabled() {
        return prefs().getBoolean("sberPayEnabled", false);
    }

    public static boolean isInTaxiMode() {
        return prefs().getBoolean("inTaxiMode", false);
    }
}
