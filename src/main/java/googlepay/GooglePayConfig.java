/*
 * An immutable value: three strings fixed at construction. No getters are declared.
 */
package googlepay;

/**
 * What the wallet client is built for: the gate's payment mode and bank, and the merchant name
 * (null: none).
 */
public class GooglePayConfig {
    private final String paymentMode;
    private final String bankName;
    private final String merchantName;

    public GooglePayConfig(String paymentMode, String bankName, String merchantName) {
        this.paymentMode = paymentMode;
        this.bankName = bankName;
        this.merchantName = merchantName;
    }
}
