package com.sunmi.pay.hardware.aidl;

/**
 * Stand-in for the card reader SDK of the payment terminal (not served anywhere): the card
 * types the app asks for.
 */
public class AidlConstants {

    public enum CardType {
        MAGNETIC(1), IC(2), NFC(4), MIFARE(8);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
