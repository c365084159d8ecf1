/*
 * Covers the tyre photos a tyre job needs before its pending bill is saved. The first test goes
 * from the odometer and vehicle photo onto the tyre screen, where each of the truck's six tyres
 * needs a four-digit date code and a photo before continue is enabled; deleting one photo disables
 * it again. The second checks the date-code rules and the question asked on back. A tyre is
 * addressed as a pair: an axle view id and the tyre image id inside it.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.ScanType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CurrentTiresImagesActivityTest extends AppTestCase {

    /** A tyre for a truck without tyre photos: each current tyre is photographed, then the bill is saved with them. */
    @Test
    public void tyrePhotosGoWithThePendingBill() {
        login("worker", "worker123");
        storeCart(new NFCVehicleRequest("v2405-528892", ScanType.QR), 107);
        start(CurrentOilProcessActivity.class);
        type(R.id.etMiles, "121000");
        click(R.id.ivTakePhoto);
        waitForScreen(ImageActivity.class);
        takePhoto();
        waitFor(() -> ((ImageView) view(R.id.ivImage)).getDrawable() != null);
        click(R.id.btnConfirm);
        waitForScreen(CurrentTiresImagesActivity.class);

        // Six positions, two on axle 1 and four on axle 2; the same image ids recur in each axle's
        // layout, so each is looked up within its axle view.
        int[][] tyres = {{R.id.axleR1, R.id.ivTireS}, {R.id.axleL1, R.id.ivTireS}, {R.id.axleR2, R.id.ivTireD},
                {R.id.axleR2, R.id.ivTireDD}, {R.id.axleL2, R.id.ivTireD}, {R.id.axleL2, R.id.ivTireDD}};
        for (int[] tyre : tyres) {
            // Continue stays disabled until the last of the six has its photo.
            assertFalse(view(R.id.btnContinue).isEnabled());
            tap(tyre);
            type(R.id.etSerialNum, "2319");
            click(R.id.btnCaptureImage);
            photo(tyre);
        }
        assertTrue(view(R.id.btnContinue).isEnabled());

        // Tapping a tyre that has a photo opens it for viewing, with the date code 2319 shown as
        // 23/19.
        tap(tyres[0]);
        waitForScreen(ImageViewActivity.class);
        assertTrue(screenText().startsWith("23/19\n"));
        click(R.id.btnDelete);
        waitForScreen(CurrentTiresImagesActivity.class);
        assertFalse(view(R.id.btnContinue).isEnabled());
        // The retake taps the tyre and answers the camera at once, with no date code typed and no
        // capture click.
        tap(tyres[0]);
        photo(tyres[0]);

        click(R.id.btnContinue);
        waitForScreen(TimerActivity.class);
    }

    /** The date code needs 4 digits before the camera opens; back asks before leaving. */
    @Test
    public void dateCodeIsCheckedAndBackAsks() {
        login("worker", "worker123");
        storeCart(new NFCVehicleRequest("v2405-528892", ScanType.QR), 107);
        start(CurrentTiresImagesActivity.class);
        tap(new int[]{R.id.axleL1, R.id.ivTireS});
        click(R.id.btnCaptureImage);
        assertEquals(string(R.string.serial_number_error), ShadowToast.getTextOfLatestToast());
        type(R.id.etSerialNum, "231");
        click(R.id.btnCaptureImage);
        assertEquals(string(R.string.serial_number_only_four_error), ShadowToast.getTextOfLatestToast());
        // No other program was started, so neither refusal opened the camera.
        assertTrue(otherPrograms.isEmpty());

        top().onBackPressed();
        idle();
        assertTrue(screenText().contains(string(R.string.do_you_want_leave)));
        click(R.id.btnNo);
        assertFalse(top().isFinishing());
        top().onBackPressed();
        idle();
        click(R.id.btnYes);
        // Yes finishes the screen, and since it was started directly nothing is left below it.
        assertTrue(screens.isEmpty());
    }

    /**
     * Clicks the tyre image, then lets the main looper run so the click's effects are in place.
     */
    private void tap(int[] tyre) {
        tyre(tyre).performClick();
        idle();
    }

    private ImageView tyre(int[] tyre) {
        return view(tyre[0]).findViewById(tyre[1]);
    }

    private void photo(int[] tyre) {
        takePhoto();
        // A photo counts as taken once the tyre's image has a drawable.
        waitFor(() -> tyre(tyre).getDrawable() != null);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
