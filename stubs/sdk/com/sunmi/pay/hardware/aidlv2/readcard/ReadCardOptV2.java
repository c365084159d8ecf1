package com.sunmi.pay.hardware.aidlv2.readcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the card reader SDK of the payment terminal (not served anywhere). There is no
 * reader here: a card is "presented" from outside the app by setting the system property
 * {@value #CARD_PROPERTY} to its UUID (hex, e.g. 045FB2DA586481). A running check looks for it
 * twice a second on the main thread, reports it once and takes the card away; when the timeout
 * passes with no card it reports an error, as a reader does.
 */
public class ReadCardOptV2 {

    public static final String CARD_PROPERTY = "sunmi.card.uuid";
    private static final int POLL_MS = 500;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mCheck;

    public static ReadCardOptV2 connect(Context context) {
        return new ReadCardOptV2();
    }

    public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) {
        cancelCheckCard();
        long end = SystemClock.uptimeMillis() + timeout * 1000L;
        mCheck = new Runnable() {
            @Override
            public void run() {
                String uuid = System.getProperty(CARD_PROPERTY);
                if (uuid != null && !uuid.isEmpty()) {
                    System.clearProperty(CARD_PROPERTY);
                    mCheck = null;
                    callback.findRFCard(uuid);
                } else if (SystemClock.uptimeMillis() >= end) {
                    mCheck = null;
                    callback.onError(-1, "timeout");
                } else {
                    mHandler.postDelayed(this, POLL_MS);
                }
            }
        };
        mHandler.post(mCheck);
    }

    public void cancelCheckCard() {
        if (mCheck != null) mHandler.removeCallbacks(mCheck);
        mCheck = null;
    }
}
