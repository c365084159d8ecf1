package com.solbevex.service.nfc;

import android.os.Bundle;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

/**
 * A card reader callback that ignores everything; callers override what they need.
 */
public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub {

    @Override
    public void findMagCard(Bundle info) {
    }

    @Override
    public void findICCard(String atr) {
    }

    @Override
    public void findRFCard(String uuid) {
    }

    @Override
    public void onError(int code, String message) {
    }
}
