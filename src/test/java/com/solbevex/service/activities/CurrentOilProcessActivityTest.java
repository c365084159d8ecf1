/*
 * Checks the odometer step that follows the cart, started directly with a stored vehicle and cart.
 * With oil in the cart the screen shows the next oil change, the reading plus 5000, and hands the
 * reading, that next change and the vehicle id to the photo screen. Without oil that card is
 * hidden and the next change goes on empty. A bad reading shows a toast, keeps the screen and is
 * reported to the server as a device error.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.ScanType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CurrentOilProcessActivityTest extends AppTestCase {

    /** The odometer with oil in the cart: the next change is shown and goes on to the photo screen. */
    @Test
    public void odometerGoesToThePhotoWithTheNextChange() {
        login("worker", "worker123");
        // Product 101 is the engine oil seen in the cart tests, so this cart counts as one with
        // oil.
        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 101, 105);
        start(CurrentOilProcessActivity.class);
        assertTrue(screenText().contains("Oil change\nToyota\nCamry\n"));

        type(R.id.etMiles, "49600");
        // 49600 + 5000 = 54600, filled in as the reading is typed, before any click.
        assertEquals("54600", ((TextView) view(R.id.tvChangeOil)).getText().toString());
        click(R.id.ivTakePhoto);

        Intent photo = waitForScreen(ImageActivity.class).getIntent();
        assertEquals("1", photo.getStringExtra("vehicle_id"));
        assertEquals("49600", photo.getStringExtra("miles_value"));
        assertEquals("54600", photo.getStringExtra("change_oil_after"));
    }

    /**
     * With oil the reading must pass the oil window (expiry 50000 - allowance 500); without oil,
     * the stored odometer (45000). Each refusal is told and reported; a point alone is no reading.
     */
    @Test
    public void readingIsCheckedAgainstTheWindowOrTheOdometer() {
        login("worker", "worker123");
        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 101);
        start(CurrentOilProcessActivity.class);
        // An empty field, a reading on the window's edge (49500, not above it), eight digits and a
        // lone point are each refused, so the server must end with four device error records.
        refused("", R.string.entermiles);
        refused("49500", R.string.error_odo);
        refused("12345678", R.string.invalid_odo);
        refused(".", R.string.invalid_odo);
        waitFor(() -> server.records("device_errors").size() == 4);

        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 109);
        start(CurrentOilProcessActivity.class);
        assertTrue(screenText().contains("Battery service\n"));
        assertEquals(View.GONE, view(R.id.cvChangeOil).getVisibility());
        // Without oil the lower bound is the stored 45000 itself, so the first reading accepted is
        // 45001.
        refused("45000", R.string.error_odo);
        type(R.id.etMiles, "45001");
        click(R.id.ivTakePhoto);
        assertEquals("", waitForScreen(ImageActivity.class).getIntent().getStringExtra("change_oil_after"));
    }

    /**
     * Types a reading, tries to go on, and requires the toast to match the given string resource
     * while the odometer screen stays on top.
     */
    private void refused(String reading, int message) {
        type(R.id.etMiles, reading);
        click(R.id.ivTakePhoto);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof CurrentOilProcessActivity);
    }
}
