/*
 * Checks the done screen end to end. A logged-in worker's stored cart and a photo file in the
 * app's pictures folder are set up first. The test then asserts that starting the screen deletes
 * the file and empties the cart and the vehicle. It follows the invoice button to the invoices
 * section of the main screen, then restarts the screen to check the start-new button.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.fragments.InvoicesFragment;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DoneActivityTest extends AppTestCase {

    /** Done deletes the photos and clears the cart and the vehicle; Invoice opens the invoices, New process goes back. */
    @Test
    public void doneClearsAndOpensTheInvoices() throws Exception {
        login("worker", "worker123");
        // Item 101 goes in the cart for the QR-scanned vehicle, so an empty cart afterwards shows
        // that the screen cleared it.
        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 101);
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "odometer.png");
        // createNewFile returns false when the file already exists, so the setup also fails on a
        // leftover file.
        assertTrue(photo.createNewFile());
        start(DoneActivity.class);
        assertFalse(photo.exists());
        assertTrue(Preferences.getInstance().getCart().getProducts().isEmpty());
        // An id of 0 is what this test takes to mean no stored vehicle.
        assertEquals(0, Preferences.getInstance().getVehicle().getId());

        click(R.id.btnInvoice);
        waitForScreen(MainActivity.class);
        assertTrue(section() instanceof InvoicesFragment);
        // waitForText is used because the invoice list fills after the section shows.
        waitForText("425.5");

        // A second start checks the other button on a fresh screen, and New process must leave the
        // main screen on top.
        start(DoneActivity.class);
        click(R.id.btnStartNew);
        assertTrue(top() instanceof MainActivity);
    }
}
