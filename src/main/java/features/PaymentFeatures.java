/*
 * A static, read-only view of one preferences file. Each getter fetches SharedPreferences and
 * reads one key, so a value written elsewhere is seen on the next call. Nothing in this class
 * writes the keys.
 */
package features;

import android.content.Context;
import android.content.SharedPreferences;

import ru.taximaster.taxophone.TaxophoneApplication;

/**
 * Payment feature switches, kept in the "payment_features" preferences under the member names;
 * all off by default.
 */
public class PaymentFeatures {

    /**
     * Android caches the SharedPreferences object per name, so calling this on each read costs a
     * lookup, not a file load.
     */
    private static SharedPreferences prefs() {
        return TaxophoneApplication.getApplication().getSharedPreferences("payment_features", Context.MODE_PRIVATE);
    }

    public static boolean isPaymentFeatureOn() {
        return prefs().getBoolean("paymentFeatureOn", false);
    }

    public static boolean isFeatureBEnabled() {
        return prefs().getBoolean("featureBEnabled", false);
    }

    public static boolean isFeatureCEnabled() {
        return prefs().getBoolean("featureCEnabled", false);
    }

    public static boolean isFeatureDEnabled() {
        return prefs().getBoolean("featureDEnabled", false);
    }

    public static boolean isCalcCompletedFeatureOn() {
        return prefs().getBoolean("calcCompletedFeatureOn", false);
    }
}
