/*
 * Checks that reading a card on the scan screen moves on to the odometer screen and stores vehicle
 * 1.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.helper.Preferences;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;

public class NFCActivityTest extends AppTestCase {

    @Test
    public void cardGoesOnToTheOdometer() {
        login("worker", "worker123");
        start(NFCActivity.class);
        // The card id is given in lower-case hex, and the lookup must still find vehicle 1.
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045fb2da586481");
        waitForScreen(CurrentOilProcessActivity.class);
        assertEquals(1, Preferences.getInstance().getVehicle().getId());
    }
}
