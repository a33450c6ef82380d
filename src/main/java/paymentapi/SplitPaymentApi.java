/*
 * A single report call. The server's Boolean answer is decoded and discarded, so only an
 * IOException tells the caller that it failed.
 */
package paymentapi;

import api.ApiClient;

import java.io.IOException;

public class SplitPaymentApi {
    /**
     * Reports how an order's price is split: the part paid from the balance, tips, top-up and the
     * cashless summary.
     */
    public static void send(double balance, double tips, double topUp, double summary,
                            boolean isFull, boolean isCompleted) throws IOException {
        ApiClient.getInstance().post("split/send", Boolean.class, "balance", balance, "tips", tips,
                "topUp", topUp, "summary", summary, "full", isFull, "completed", isCompleted);
    }
}
