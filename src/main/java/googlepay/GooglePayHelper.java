/*
 * init stores the config and builds a new client on every call, replacing any earlier one.
 * getPaymentsClient returns null before the first init.
 */
package googlepay;

import com.google.android.gms.wallet.PaymentsClient;

/**
 * Holds the wallet client built for a config.
 */
public class GooglePayHelper {
    private GooglePayConfig config;
    private PaymentsClient paymentsClient;

    public void init(GooglePayConfig config) {
        this.config = config;
        paymentsClient = new PaymentsClient();
    }

    public PaymentsClient getPaymentsClient() {
        return paymentsClient;
    }
}
