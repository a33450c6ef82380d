/*
 * A single blocking request whose JSON string answer is returned as it is; errors arrive as
 * IOException.
 */
package cards;

import api.ApiClient;

import java.io.IOException;

public class CardNamesLoader {
    /**
     * The names of the user's own bound cards, joined with ", ".
     */
    public static String load() throws IOException {
        return ApiClient.getInstance().post("cards/names", String.class);
    }
}
