/*
 * Keeps order, client, crew and taxi payment state in one private SharedPreferences file, each
 * value under a fixed prefix joined with an id. Every public writer goes through put or remove,
 * which open a new editor per call and apply it, so readers see the change at once while the disk
 * write happens in the background. Reads return defaults when a key is absent: null for the client
 * and taxi cards, "" for texts and false for flags. Like GateSettings, it needs
 * TaxophoneApplication's onCreate to have run, since prefs() goes through that static instance.
 */
package paymentsettings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import ru.taximaster.taxophone.TaxophoneApplication;

/**
 * Payment values kept across runs in the "order_payment" preferences, per order, client or crew
 * id. Each key prefix is written and read by these members:
 * client_card_ bindCard / getClientCard, clearClientCard, removeCard;
 * crew_card_, crew_type_ saveCardForCrew, saveCardType / getCrewPaymentType,
 * getClientPaymentMethod, clearCrewCard;
 * order_card_ saveCardForOrder / getOrderCard, getCardMask, isCardPresent, clearCardTypes;
 * taxi_card_ bindTaxiCard / getCardToken;
 * payment_method saveCardToken / getPaymentMethod, clearCard;
 * marked_ markOrder / hasStoredCard;
 * taxi_order_ saveTaxiOrder / isCardOrdered, clearOrder;
 * status_ saveStatus / hasPayment, clearOrder;
 * card_flag_ setCardFlag / isCardSaved, clearCardFlag, resetCardFlag, clearCardTypes;
 * cards_visible_ setCardsVisible / isCardSelected, clearTipsState, clearCardTypes;
 * card_active_ setCardActive / isCardAllowed; card_visible_ setCardVisible / isCardConfirmed.
 */
public class OrderPaymentStorage {

    private static SharedPreferences prefs() {
        return TaxophoneApplication.getApplication().getSharedPreferences("order_payment", Context.MODE_PRIVATE);
    }

    /**
     * Each call uses its own editor, so two writes in a row are two separate applies, not one
     * atomic change.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * All the given keys are removed in a single editor and applied together, e.g. clearOrder
     * drops its taxi_order_ and status_ keys in one apply.
     */
    private static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void bindCard(String clientId, String cardToken) {
        put("client_card_" + clientId, cardToken);
    }

    public static String getClientCard(String clientId) {
        return prefs().getString("client_card_" + clientId, null);
    }

    public static void clearClientCard(String clientId) {
        remove("client_card_" + clientId);
    }

    /**
     * Unbinds the card from every client that has it.
     */
    public static void removeCard(String cardToken) {
        // Scans every stored entry and removes each matching client key with its own apply. A card
        // bound to clients 3 and 8 therefore takes two writes. Other prefixes holding the same
        // token, such as crew_card_, stay, and a null token matches nothing.
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith("client_card_") && entry.getValue().equals(cardToken)) {
                remove(entry.getKey());
            }
        }
    }

    public static void saveCardForCrew(String cardToken, int clientId) {
        put("crew_card_" + clientId, cardToken);
    }

    public static void saveCardType(String cardType, int clientId) {
        put("crew_type_" + clientId, cardType);
    }

    /**
     * The client's payment type, e.g. "card"; "" when none is saved.
     */
    public static String getCrewPaymentType(int clientId) {
        return prefs().getString("crew_type_" + clientId, "");
    }

    /**
     * Reads the same crew_type_ key, so it always equals getCrewPaymentType for that id.
     */
    public static String getClientPaymentMethod(int clientId) {
        return getCrewPaymentType(clientId);
    }

    public static void clearCrewCard(int clientId) {
        remove("crew_card_" + clientId, "crew_type_" + clientId);
    }

    public static void saveCardForOrder(long orderId, String cardToken) {
        put("order_card_" + orderId, cardToken);
    }

    /**
     * The card saved for the order, or the given default when none is.
     */
    public static String getOrderCard(String orderId, String defaultValue) {
        // Takes the id as text: saveCardForOrder(42, t) writes "order_card_42", and
        // getCardMask(42) reaches the same key through String.valueOf(42).
        return prefs().getString("order_card_" + orderId, defaultValue);
    }

    public static String getCardMask(long orderId) {
        return getOrderCard(String.valueOf(orderId), "");
    }

    public static boolean isCardPresent(long orderId) {
        // True only for a non-empty stored value, so a card saved as "" counts as absent.
        return !getCardMask(orderId).isEmpty();
    }

    public static void bindTaxiCard(String taxiId, String cardToken) {
        put("taxi_card_" + taxiId, cardToken);
    }

    public static String getCardToken(long taxiId) {
        // A long id is joined as plain digits, so bindTaxiCard("15", t) is found by
        // getCardToken(15); with no bound card the result is null.
        return prefs().getString("taxi_card_" + taxiId, null);
    }

    /**
     * The chosen payment: a card token or "cash".
     */
    public static void saveCardToken(String cardToken) {
        put("payment_method", cardToken);
    }

    public static String getPaymentMethod() {
        return prefs().getString("payment_method", "");
    }

    public static void clearCard(String cardToken) {
        // The shared choice is removed only when it is this very card, so "cash" or another token
        // stays selected.
        if (getPaymentMethod().equals(cardToken)) {
            remove("payment_method");
        }
    }

    public static void markOrder(String orderId) {
        put("marked_" + orderId, true);
    }

    public static boolean hasStoredCard(String orderId) {
        return prefs().getBoolean("marked_" + orderId, false);
    }

    public static void saveTaxiOrder(long orderId) {
        put("taxi_order_" + orderId, true);
    }

    public static boolean isCardOrdered(long orderId) {
        return prefs().getBoolean("taxi_order_" + orderId, false);
    }

    public static void saveStatus(long orderId, Object status) {
        put("status_" + orderId, String.valueOf(status));
    }

    public static boolean hasPayment(long orderId) {
        // Tests only that a status key exists, whatever its text: saveStatus(7, null) stores the
        // text "null" and still makes hasPayment(7) true.
        return prefs().contains("status_" + orderId);
    }

    public static void clearOrder(long orderId) {
        remove("taxi_order_" + orderId, "status_" + orderId);
    }

    public static void setCardFlag(long orderId, boolean flag) {
        put("card_flag_" + orderId, flag);
    }

    public static boolean isCardSaved(long orderId) {
        return prefs().getBoolean("card_flag_" + orderId, false);
    }

    public static void clearCardFlag(long orderId) {
        remove("card_flag_" + orderId);
    }

    /**
     * Storing false and clearCardFlag both make isCardSaved return false; this one keeps the key
     * present.
     */
    public static void resetCardFlag(long orderId) {
        put("card_flag_" + orderId, false);
    }

    public static void setCardsVisible(long orderId, boolean visible) {
        put("cards_visible_" + orderId, visible);
    }

    public static boolean isCardSelected(long orderId) {
        return prefs().getBoolean("cards_visible_" + orderId, false);
    }

    public static void clearTipsState(long orderId) {
        remove("cards_visible_" + orderId);
    }

    public static void clearCardTypes(long orderId) {
        // Drops the order's card, card flag and cards_visible_ flag in one apply, after which
        // isCardPresent, isCardSaved and isCardSelected all return false for that order.
        remove("order_card_" + orderId, "card_flag_" + orderId, "cards_visible_" + orderId);
    }

    public static void setCardActive(String orderId, String crewId, boolean active) {
        // The key joins both ids with an underscore: order "1" and crew "23" give
        // "card_active_1_23".
        put("card_active_" + orderId + "_" + crewId, active);
    }

    public static boolean isCardAllowed(String orderId, String crewId) {
        return prefs().getBoolean("card_active_" + orderId + "_" + crewId, false);
    }

    public static void setCardVisible(boolean visible, String orderId, String crewId) {
        put("card_visible_" + orderId + "_" + crewId, visible);
    }

    public static boolean isCardConfirmed(String orderId, String crewId) {
        return prefs().getBoolean("card_visible_" + orderId + "_" + crewId, false);
    }

    public static void setPaymentConfirmed(boolean confirmed) {
        put("payment_confirmed", confirmed);
    }

    public static void saveTaxiId(long taxiId) {
        // These ids are stored with putLong, unlike the text and flag keys, so reading them back
        // needs getLong; getString on such a key throws a ClassCastException.
        prefs().edit().putLong("taxi_id", taxiId).apply();
    }

    public static void saveLastOrder(long orderId) {
        prefs().edit().putLong("last_order", orderId).apply();
    }

    public static void saveClientId(long clientId) {
        prefs().edit().putLong("client_id", clientId).apply();
    }

    public static void saveOrderCount(long orderCount) {
        prefs().edit().putLong("order_count", orderCount).apply();
    }

    public static void saveOrderId(String orderId) {
        put("order_id", orderId);
    }

    public static void saveGpayTransaction(String json) {
        // The JSON text is stored as given; nothing here parses or checks it.
        put("gpay_transaction", json);
    }
}
