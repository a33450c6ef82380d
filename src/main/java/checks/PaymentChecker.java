/*
 * Sends a PaymentCheck to the server and returns its Boolean verdict. Network or server errors
 * surface as IOException, and a JSON null answer as null.
 */
package checks;

import api.ApiClient;

import java.io.IOException;

import ru.taximaster.taxophone.provider.payment_provider.models.PaymentCheck;

public class PaymentChecker {
    /**
     * True when the card is bound and enabled.
     */
    public static Boolean check(PaymentCheck check) throws IOException {
        return ApiClient.getInstance().post("cards/check", Boolean.class, "check", check);
    }
}
