/*
 * Checks that a scan started from the main screen looks up the vehicle: a cancelled scan goes back
 * to the main screen, and a scan answered with a code opens the products section with vehicle 1
 * stored.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.ScanQRCodeActivity;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;

public class ScanQRCodeFragmentTest extends AppTestCase {

    @Test
    public void scannedCodeIsLookedUp() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.tvScanQr);
        waitForScreen(ScanQRCodeActivity.class);
        // a cancelled scan looks nothing up; the icon opens the scanner again
        answer(Activity.RESULT_CANCELED, null);
        // The scanner is opened a second time through the icon, so both ways into it are covered.
        waitForScreen(MainActivity.class);
        click(R.id.ivScanQrCode);
        waitForScreen(ScanQRCodeActivity.class);
        // The code here starts with an upper-case V, where other tests send a lower-case one, and
        // it still finds vehicle 1.
        answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "V2405-528888"));
        waitFor(() -> section() instanceof ProductsParentFragment);
        assertEquals(1, Preferences.getInstance().getVehicle().getId());
    }
}
