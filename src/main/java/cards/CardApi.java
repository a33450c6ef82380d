/*
 * Static wrappers over ApiClient.post for the card endpoints: binding, deleting, enabling, polling
 * for changes and listing. Every call is blocking network I/O and throws IOException on transport
 * failure or a server error code. pollCards pairs with CardStorage.getCardsHash, whose hash the
 * server compares to decide whether the list changed.
 */
package cards;

import androidx.core.util.Pair;

import api.ApiClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import ru.taximaster.taxophone.provider.payment_provider.models.Card;
import ru.taximaster.taxophone.provider.payment_provider.models.CardBindingResult;
import ru.taximaster.taxophone.provider.payment_provider.models.CardForGate;

/**
 * The server's bound cards: the user's own list and one list per provider.
 */
public class CardApi {
    /**
     * Gson needs the runtime type List<Card>, which a class literal can't express; it is built
     * once and shared by both list calls.
     */
    private static final Type CARD_LIST = TypeToken.getParameterized(List.class, Card.class).getType();

    /**
     * A null answer means the card is already bound.
     */
    public static CardBindingResult bindSberCard(CardForGate card, boolean sberPay, String deepLink) throws IOException {
        return ApiClient.getInstance().post("cards/bind-sber", CardBindingResult.class,
                "card", card, "sberPay", sberPay, "deepLink", deepLink);
    }

    /**
     * The card gets the gate's token as its id. A null answer means the card is already bound.
     */
    public static Card bindCard(CardForGate card, String cardToken) throws IOException {
        return ApiClient.getInstance().post("cards/bind", Card.class, "card", card, "token", cardToken);
    }

    /**
     * False when no bound card has that id.
     */
    public static Boolean deleteCard(String cardId) throws IOException {
        return ApiClient.getInstance().post("cards/delete", Boolean.class, "id", cardId);
    }

    /**
     * Sends the card id with the wanted state and returns the server's Boolean as it is.
     */
    public static Boolean setCardEnabled(String cardId, boolean enabled) throws IOException {
        return ApiClient.getInstance().post("cards/enable", Boolean.class, "id", cardId, "enabled", enabled);
    }

    /**
     * The user's own cards, and whether they differ from the ones whose hash is given (see
     * CardStorage.getCardsHash). timeout is the read timeout in milliseconds.
     */
    public static Pair<List<Card>, Boolean> pollCards(int cardsHash, long timeout) throws IOException {
        // The long timeout is narrowed to int for the read timeout, so it must fit in an int; the
        // connect timeout stays ApiClient's 15 s.
        JsonObject answer = ApiClient.getInstance().post("cards/list", (int) timeout, JsonObject.class,
                "hash", cardsHash, "sberCards", true);
        // The "cards" member decodes through CARD_LIST, and a missing member gives a null list.
        return new Pair<>(new Gson().fromJson(answer.get("cards"), CARD_LIST), answer.get("changed").getAsBoolean());
    }

    /**
     * A provider's cards; SberPay cards only when sberCards is set. The server keeps no cache, so
     * refresh changes nothing there.
     */
    public static List<Card> loadProviderCards(boolean refresh, String providerId, boolean sberCards) throws IOException {
        JsonObject answer = ApiClient.getInstance().post("cards/list", JsonObject.class,
                "refresh", refresh, "providerId", providerId, "sberCards", sberCards);
        return new Gson().fromJson(answer.get("cards"), CARD_LIST);
    }

    /**
     * Passes a null providerId. With Gson's default settings a null map value is left out of the
     * request body, so the server sees no providerId.
     */
    public static List<Card> loadCards(boolean refresh, boolean sberCards) throws IOException {
        return loadProviderCards(refresh, null, sberCards);
    }
}
