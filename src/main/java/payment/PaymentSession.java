package payment;

/**
 * The payment part of the user's session.
 */
public class PaymentSession {

    /**
     * Ends the session's payment state: the options and subjects of PaymentManager and the
     * cached cards.
     */
    public static void reset() {
        PaymentManager manager = PaymentManager.getInstance();
        manager.reset();
        manager.resetCaches();
    }
}
