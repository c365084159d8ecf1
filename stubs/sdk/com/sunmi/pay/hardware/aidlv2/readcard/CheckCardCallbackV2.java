package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;

/**
 * Stand-in for the card reader SDK of the payment terminal (not served anywhere): what the
 * reader reports while it looks for a card.
 */
public interface CheckCardCallbackV2 {

    void findMagCard(Bundle info);

    void findICCard(String atr);

    void findRFCard(String uuid);

    void onError(int code, String message);

    abstract class Stub implements CheckCardCallbackV2 {
    }
}
