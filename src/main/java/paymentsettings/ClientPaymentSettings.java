/*
 * Read-only accessors over one preferences file. Each call reads the current stored value, and
 * nothing in this class writes it.
 */
package paymentsettings;

import android.content.Context;
import android.content.SharedPreferences;

import ru.taximaster.taxophone.TaxophoneApplication;

/**
 * The client's payment settings, kept in the "client_payment_settings" preferences under the
 * member names. Flags default to false, numbers to 0, the alias to "".
 */
public class ClientPaymentSettings {

    private static SharedPreferences prefs() {
        return TaxophoneApplication.getApplication().getSharedPreferences("client_payment_settings", Context.MODE_PRIVATE);
    }

    public static boolean isPaymentEnabled() {
        return prefs().getBoolean("paymentEnabled", false);
    }

    public static boolean isCashlessOnly() {
        return prefs().getBoolean("cashlessOnly", false);
    }

    public static boolean isSberbankEnabled() {
        return prefs().getBoolean("sberbankEnabled", false);
    }

    public static boolean isTaxiPayEnabled() {
        return prefs().getBoolean("taxiPayEnabled", false);
    }

    public static boolean isCardPaymentEnabled() {
        return prefs().getBoolean("cardPaymentEnabled", false);
    }

    /**
     * Kept per client under "cardPaymentEnabled_" and the client id.
     */
    public static boolean isCardPaymentEnabledForClient(int clientId) {
        // For example, client 7 reads "cardPaymentEnabled_7". This key is separate from the
        // general cardPaymentEnabled flag and never falls back to it.
        return prefs().getBoolean("cardPaymentEnabled_" + clientId, false);
    }

    public static String getCardAlias() {
        return prefs().getString("cardAlias", "");
    }

    public static double getTipPercent() {
        // Stored as a float and widened to double, so 0.1f returns 0.10000000149011612. A value
        // stored under this key as another type makes getFloat throw ClassCastException.
        return prefs().getFloat("tipPercent", 0f);
    }

    public static double getCommission() {
        return prefs().getFloat("commission", 0f);
    }

    public static double getRetryCount() {
        // Also a float widened to double; for example, 3f gives 3.0.
        return prefs().getFloat("retryCount", 0f);
    }
}
