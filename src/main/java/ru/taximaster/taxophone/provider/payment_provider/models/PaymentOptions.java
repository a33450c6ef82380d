package ru.taximaster.taxophone.provider.payment_provider.models;

public class PaymentOptions {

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
}
