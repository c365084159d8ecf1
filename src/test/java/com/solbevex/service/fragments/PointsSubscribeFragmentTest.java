/*
 * Covers the points-subscription form, which the menu opens in one of two modes. In the mobile
 * mode confirming posts the mobile, cost and fuel type. In the QR mode confirming first opens the
 * scanner, and the scanned code is posted in place of the mobile. The helpers open the form, pick
 * a fuel row, assert a refusal toast, and read the first record the stub server stored under
 * subscriptions once MainActivity has started again. The third test checks every validation
 * message in order and that nothing is scanned or sent while a field is missing.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.ScanQRCodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PointsSubscribeFragmentTest extends AppTestCase {

    /** Opens the form from the menu, in the mode chosen in the dialog (the login leaves it open). */
    private void openPoints(int mode) {
        click(R.id.menu_points_subscribe);
        // mode is the id of the option view in the dialog, tvMobile or tvQrCode.
        click(mode);
        waitForText("Gasoline 91");
    }

    private void chooseFuel(int position) {
        RecyclerView list = view(R.id.rvTypeOfFuel);
        // RecyclerView returns no view holder for a row that has not been laid out, so the row is
        // scrolled into view and the layout settles before the click.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void confirmRefused(int message) {
        click(R.id.btnConfirm);
        // The toast is read right after the click with no wait, so each of these checks must
        // happen synchronously on confirm.
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private JsonObject subscribed(MainActivity main) {
        // A successful subscription starts MainActivity anew, so a top activity that differs from
        // main marks the end of the request; only then is the stored record read.
        waitFor(() -> top() instanceof MainActivity && top() != main);
        return server.records("subscriptions").get(0).getAsJsonObject();
    }

    @Test
    public void byMobileTheSubscriptionIsSentAndMainStartsAgain() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        openPoints(R.id.tvMobile);
        type(R.id.etMobile, "0512345678");
        type(R.id.etCost, "120");
        // Row position 1 is sent as fueltype_id 2, and position 2 in the next test as 3: in this
        // fixture the id is the position plus one.
        chooseFuel(1);
        click(R.id.btnConfirm);
        JsonObject subscription = subscribed(main);
        assertEquals("The customer earned 120 points.", ShadowToast.getTextOfLatestToast());
        assertEquals("0512345678 120 2", subscription.get("mobile").getAsString() + " "
                + subscription.get("cost").getAsString() + " " + subscription.get("fueltype_id").getAsString());
        // The mobile mode sends no qrcode key at all, and the QR mode below sends no mobile key.
        assertTrue(!subscription.has("qrcode"));
    }

    @Test
    public void byQrCodeTheScannedCodeIsSent() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        openPoints(R.id.tvQrCode);
        type(R.id.etCost, "80");
        chooseFuel(2);
        click(R.id.btnConfirm);
        waitForScreen(ScanQRCodeActivity.class);
        // The scanner's answer is faked as RESULT_OK carrying SCAN_RESULT, the value the test then
        // expects under qrcode.
        answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "v2405-528888"));
        JsonObject subscription = subscribed(main);
        assertEquals("v2405-528888 80 3", subscription.get("qrcode").getAsString() + " "
                + subscription.get("cost").getAsString() + " " + subscription.get("fueltype_id").getAsString());
        assertTrue(!subscription.has("mobile"));
    }

    @Test
    public void eachModeChecksItsFieldsBeforeSendingOrScanning() {
        login("worker", "worker123");
        start(MainActivity.class);
        openPoints(R.id.tvMobile);
        confirmRefused(R.string.error_field_required);
        type(R.id.etMobile, "12345678");
        type(R.id.etCost, "10");
        // Eight digits fail the mobile check and nine pass it, so the next refusal is the missing
        // fuel type.
        confirmRefused(R.string.error_mobile_number);
        type(R.id.etMobile, "123456789");
        confirmRefused(R.string.error_choose_type_of_fuel);

        openPoints(R.id.tvQrCode);
        // In QR mode the amount is checked first and then the fuel type; the mobile field plays no
        // part.
        confirmRefused(R.string.enter_the_amount);
        type(R.id.etCost, "10");
        confirmRefused(R.string.error_choose_type_of_fuel);
        // Five refused confirms leave five device error records, one for each refusal.
        waitFor(() -> server.records("device_errors").size() == 5);
        // No scanner or other program was opened and no subscription was stored.
        assertTrue(top() instanceof MainActivity && otherPrograms.isEmpty());
        assertEquals(0, server.records("subscriptions").size());
    }
}
