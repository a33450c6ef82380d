/*
 * A static in-memory cache. Every method is synchronized on the class, so reads and writes of both
 * collections never interleave. Nothing persists it, so it is empty after a restart.
 */
package paymentsettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.taximaster.taxophone.provider.payment_provider.models.Card;

/**
 * The cards last loaded, in memory: the general list and one list per provider id. Readers get
 * copies of the lists.
 */
public class CardStorage {
    private static final List<Card> cards = new ArrayList<>();
    private static final Map<String, List<Card>> providerCards = new HashMap<>();

    public static synchronized List<Card> getCards() {
        return new ArrayList<>(cards);
    }

    public static synchronized void setCards(List<Card> list) {
        cards.clear();
        cards.addAll(list);
    }

    public static synchronized void add(Card card) {
        cards.add(card);
    }

    public static synchronized void remove(Card card) {
        // Matches by id, so every stored card with that id is removed, not just the same object.
        cards.removeIf(item -> item.getId().equals(card.getId()));
    }

    public static synchronized void clear() {
        cards.clear();
    }

    /**
     * The hash of the general list's card ids in order, as List.hashCode() gives it: the server
     * is asked for cards with this hash and tells whether its list differs.
     */
    public static synchronized int getCardsHash() {
        List<String> ids = new ArrayList<>();
        for (Card card : cards) {
            ids.add(card.getId());
        }
        // Element order counts: ids [a] hash to 31*1+97 = 128 and [a, b] to 31*128+98 = 4066,
        // while an empty list gives 1.
        return ids.hashCode();
    }

    public static synchronized List<Card> getProviderCards(String providerId) {
        List<Card> list = providerCards.get(providerId);
        // An unknown provider id gives an empty list rather than null.
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static synchronized void setProviderCards(String providerId, List<Card> list) {
        // Stores a copy, so later changes to the caller's list don't reach the cache.
        providerCards.put(providerId, new ArrayList<>(list));
    }

    public static synchronized void clearProviders() {
        providerCards.clear();
    }
}
