/*
 * Holds the current order's payment state in memory: the chosen PaymentMethod and card, the price
 * and balances, and the tip, top-up and summary amounts with their remainder flags. It also keeps
 * per-crew-type discounts and the pending Google Pay transaction. A null method means nothing is
 * chosen yet, which needsDefaultSelection reports until selectDefault or another choice sets one.
 * The card is tied to the client who was current when it was set, so clearClient can drop it for
 * that client alone.
 */
package ru.taximaster.taxophone.provider.payment_provider.models;

import clients.ClientInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment choice and amounts of the current order. Amounts are in the gate's currency;
 * discounts are kept per crew type id.
 */
public class PaymentOptions {
    private PaymentMethod method;
    private String cardId;
    /**
     * The id of the client who was current when the card was set; it is -1 before any card has
     * been set.
     */
    private int cardClientId = -1;

    private double orderPrice;
    private double extraAmount;
    private double balance;
    private double paidAmount;
    private double bonusBalance;
    private BonusInfo bonusInfo;

    private double tipsAmount;
    private double topUpAmount;
    private double summaryAmount;
    private boolean summaryRemainder;
    private boolean topUpRemainder;
    private boolean tipsRemainder;

    private boolean splitPayment;
    private boolean partialPayment;
    private boolean fullPayment;

    private boolean tipsAllowed;
    private boolean tipEnabled;

    /**
     * Both maps are keyed by crew type id. The amount and whether it is applied are kept apart, so
     * setting one never changes the other.
     */
    private final Map<Integer, Double> discounts = new HashMap<>();
    private final Map<Integer, Boolean> discountsApplied = new HashMap<>();
    private double maxDiscount;

    private GpayTransaction gpayTransaction;

    /**
     * The card data Google Pay hands back with its token: the card network and its last digits.
     */
    public static class GpayCardInfo {
        private String cardNetwork;
        private String cardDetails;

        public GpayCardInfo(String cardNetwork, String cardDetails) {
            this.cardNetwork = cardNetwork;
            this.cardDetails = cardDetails;
        }

        public String getCardNetwork() {
            return cardNetwork;
        }

        public String getCardDetails() {
            return cardDetails;
        }
    }

    public void setPaymentMethod(PaymentMethod method) {
        this.method = method;
    }

    public boolean isPaymentMethodSelected(PaymentMethod method) {
        // Passing null gives true exactly when nothing is chosen.
        return this.method == method;
    }

    public boolean isCashSelected() {
        return method == PaymentMethod.CASH;
    }

    public boolean isCashlessSelected() {
        return method == PaymentMethod.CASHLESS;
    }

    public boolean isGpaySelected() {
        return method == PaymentMethod.GPAY;
    }

    public boolean isSberPaySelected() {
        return method == PaymentMethod.SBERPAY;
    }

    public boolean isBonusSelected() {
        return method == PaymentMethod.BONUS;
    }

    public boolean isContractSelected() {
        return method == PaymentMethod.CONTRACT;
    }

    public boolean isWebPaySelected() {
        return method == PaymentMethod.WEB_PAY;
    }

    public void selectCash() {
        method = PaymentMethod.CASH;
        // Dropping the card also turns a later clearClient into a no-op, since clearClient only
        // acts on a non-null card.
        cardId = null;
    }

    /**
     * The default when card payment is possible: cashless, with no card chosen.
     */
    public void selectDefault() {
        method = PaymentMethod.CASHLESS;
        cardId = null;
    }

    public boolean needsDefaultSelection() {
        return method == null;
    }

    /**
     * Pays by the given card, which becomes the current client's card.
     */
    public void selectCard(String cardId) {
        method = PaymentMethod.CARD;
        setCurrentCard(cardId);
    }

    /**
     * The current client's card, used once card payment is chosen; the method stays.
     */
    public void setCurrentCard(String cardId) {
        this.cardId = cardId;
        // Reads the client id from ClientInfoProvider at the moment of the call, so the card stays
        // tied to that client until another card is set.
        cardClientId = ClientInfoProvider.getInstance().getCurrentClientId();
    }

    /**
     * Drops the card if it is the given client's; a card payment then has no method chosen.
     */
    public void clearClient(int clientId) {
        // For example, if client 5 calls selectCard("c1"), then clearClient(5) empties both card
        // and method, while clearClient(6) leaves both. A non-CARD method such as CASHLESS
        // survives even when its card is dropped.
        if (cardId != null && cardClientId == clientId) {
            cardId = null;
            if (method == PaymentMethod.CARD) {
                method = null;
            }
        }
    }

    public void clearSelection() {
        method = null;
        cardId = null;
    }

    /**
     * Clears the choice, the amounts to pay and the stored Google Pay transaction; the order
     * price, balance and discounts stay.
     */
    public void clearState() {
        clearSelection();
        // The remainder flags, the split, partial and full payment flags, the tips permission
        // flags and the bonus values are not reset here either.
        tipsAmount = 0;
        topUpAmount = 0;
        summaryAmount = 0;
        paidAmount = 0;
        gpayTransaction = null;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getExtraAmount() {
        return extraAmount;
    }

    public void setExtraAmount(double extraAmount) {
        this.extraAmount = extraAmount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * The part of the price already paid, e.g. from the balance.
     */
    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setBonusBalance(double bonusBalance) {
        this.bonusBalance = bonusBalance;
    }

    public BonusInfo getBonusInfo() {
        return bonusInfo;
    }

    public void setBonusInfo(BonusInfo bonusInfo) {
        this.bonusInfo = bonusInfo;
    }

    public double getTipsAmount() {
        return tipsAmount;
    }

    public void setTipsAmount(double tipsAmount) {
        this.tipsAmount = tipsAmount;
    }

    public double getTopUpAmount() {
        return topUpAmount;
    }

    public void setTopUpAmount(double topUpAmount) {
        this.topUpAmount = topUpAmount;
    }

    public double getSummaryAmount() {
        return summaryAmount;
    }

    public void setSummaryAmount(double summaryAmount) {
        this.summaryAmount = summaryAmount;
    }

    public boolean isSummaryRemainder() {
        return summaryRemainder;
    }

    public void setSummaryRemainder(boolean summaryRemainder) {
        this.summaryRemainder = summaryRemainder;
    }

    public boolean isTopUpRemainder() {
        return topUpRemainder;
    }

    public void setTopUpRemainder(boolean topUpRemainder) {
        this.topUpRemainder = topUpRemainder;
    }

    public boolean isTipsRemainder() {
        return tipsRemainder;
    }

    public void setTipsRemainder(boolean tipsRemainder) {
        this.tipsRemainder = tipsRemainder;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public void setSplitPayment(boolean splitPayment) {
        this.splitPayment = splitPayment;
    }

    public boolean isPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(boolean partialPayment) {
        this.partialPayment = partialPayment;
    }

    public boolean isFullPayment() {
        return fullPayment;
    }

    public void setFullPayment(boolean fullPayment) {
        this.fullPayment = fullPayment;
    }

    public boolean hasTips() {
        // Strictly above zero, so a tip of 0 or a negative amount gives false.
        return tipsAmount > 0;
    }

    public void resetTips() {
        tipsAmount = 0;
    }

    public void clearTips() {
        // Zeroes paidAmount, not tipsAmount, so getPriceWithDiscount then returns the price
        // unchanged; resetTips is the one that zeroes the tip.
        paidAmount = 0;
    }

    public boolean isTipsAllowed() {
        return tipsAllowed;
    }

    public void setTipsAllowed(boolean tipsAllowed) {
        this.tipsAllowed = tipsAllowed;
    }

    public boolean isTipsEnabled() {
        return tipEnabled;
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
    }

    /**
     * The price with the given percent added: 200 with 10 gives 220.
     */
    public double getPriceWithPercent(double price, double percent) {
        // A negative percent lowers the price: 200 with -10 gives 180.
        return price + price * percent / 100;
    }

    /**
     * The price less the paid amount.
     */
    public double getPriceWithDiscount(double price) {
        // There is no floor at zero: price 500 with 120 paid gives 380, but price 100 with 150
        // paid gives -50.
        return price - paidAmount;
    }

    public double getDiscount(int crewTypeId) {
        Double discount = discounts.get(crewTypeId);
        // Returns 0 for a crew type with no amount set, so callers need no null check.
        return discount != null ? discount : 0;
    }

    public void setDiscountAmount(double amount, int crewTypeId) {
        discounts.put(crewTypeId, amount);
    }

    public boolean hasDiscount(int crewTypeId) {
        // False for an unknown crew type as well as for an explicit false.
        return Boolean.TRUE.equals(discountsApplied.get(crewTypeId));
    }

    public void setDiscountApplied(boolean applied, int crewTypeId) {
        discountsApplied.put(crewTypeId, applied);
    }

    public double getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(double maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    /**
     * Un-applies every discount; the amounts stay.
     */
    public void resetDiscount() {
        discountsApplied.clear();
    }

    public void clearDiscount() {
        // Unlike resetDiscount, this also forgets the amounts, so getDiscount then returns 0 for
        // every crew type.
        discounts.clear();
        discountsApplied.clear();
    }

    public GpayTransaction getGpayTransaction() {
        return gpayTransaction;
    }

    public void setGpayTransaction(GpayTransaction gpayTransaction) {
        // May be null, which is also what clearState sets.
        this.gpayTransaction = gpayTransaction;
    }
}
