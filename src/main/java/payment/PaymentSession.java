/*
 * A static entry point; reset clears the options before the caches, both on the PaymentManager
 * singleton.
 */
package payment;

/**
 * The payment part of the user's session.
 */
public class PaymentSession {

    /**
     * Ends the session's payment state: PaymentManager's options and the cached cards. The
     * wallet clients stay.
     */
    public static void reset() {
        PaymentManager manager = PaymentManager.getInstance();
        manager.resetOptions();
        manager.resetCaches();
    }
}
