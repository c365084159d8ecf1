/*
 * Checks plate-number lookup from the main screen, and that the plate tab shows only for an
 * account that carries the plate flag.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.NFCActivity;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;

public class PlateNumberFragmentTest extends AppTestCase {

    @Test
    public void plateIsLookedUp() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.tvPlateNo);
        click(R.id.btnStart);
        // An empty plate is refused with the invalid-data message before any vehicle is looked up.
        waitForText("The data entered is not valid");
        click(R.id.btnContinue);
        type(R.id.etPlateNo, "XYZ 999");
        click(R.id.btnStart);
        waitForText("No vehicle is registered with this plate number.");
        click(R.id.btnContinue);
        // After the not-found message the field must still be editable, so the worker can correct
        // the plate.
        assertTrue(view(R.id.etPlateNo).isEnabled());
        // Lower case with no space still finds vehicle 1, the one other tests reach as ABC 1234.
        type(R.id.etPlateNo, "abc1234");
        click(R.id.btnStart);
        waitFor(() -> section() instanceof ProductsParentFragment);
        assertEquals(1, Preferences.getInstance().getVehicle().getId());
    }

    @Test
    public void plateTabShowsOnlyWithThePlateFlag() {
        login("mobile", "mobile123");
        start(NFCActivity.class);
        assertEquals(View.GONE, view(R.id.tvPlateNo).getVisibility());
        // Logging in again inside the same test switches the session before the second start, so
        // each start sees its own account's flag.
        login("worker", "worker123");
        start(NFCActivity.class);
        assertEquals(View.VISIBLE, view(R.id.tvPlateNo).getVisibility());
    }
}
