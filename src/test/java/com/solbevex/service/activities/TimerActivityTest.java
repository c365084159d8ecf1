/*
 * Checks the two buttons of the timer screen. Continue leads to the process confirmation screen
 * and back, and a new process returns to the main screen with the saved cart, vehicle and order id
 * emptied.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;

import org.junit.Test;

public class TimerActivityTest extends AppTestCase {

    /** Continue opens the finishing screen; a new process clears the cart, the vehicle and the order. */
    @Test
    public void continueOrStartANewProcess() {
        login("worker", "worker123");
        // Cart, vehicle and order id are set beforehand, so the later checks show that the
        // new-process button actually cleared them.
        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 101);
        Preferences.getInstance().saveOrderId("1");
        start(TimerActivity.class);
        click(R.id.btnContinue);
        // Finishing the confirmation screen brings the timer screen back on top, so the second
        // button can be clicked.
        waitForScreen(ProcessConfirmationActivity.class).finish();
        waitForScreen(TimerActivity.class);

        click(R.id.btnNewProcess);
        waitForScreen(MainActivity.class);
        assertTrue(Preferences.getInstance().getCart().getProducts().isEmpty());
        // An id of 0 and an empty order id are how the stored values read once cleared.
        assertEquals(0, Preferences.getInstance().getVehicle().getId());
        assertEquals("", Preferences.getInstance().getOrderId());
    }
}
