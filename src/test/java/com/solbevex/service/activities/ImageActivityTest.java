/*
 * Tests the odometer photo screen reached from the current-process screen. toPhoto types a reading
 * and opens the photo screen, photo simulates the camera and waits for the preview, and pending
 * reads the stub's pending bills. The first test checks that Confirm without a photo stays on the
 * screen, then that a photo saves a pending bill and leaves the timer above the pending details
 * and main screens. The second checks that an order id in preferences is sent with the bill, and
 * that a refusal leaves Confirm usable for a retry.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.fragments.PendingOilChangingFragment;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;
import com.solbevex.service.models.Order;
import com.solbevex.service.models.PendingInvoice;

import org.junit.Test;

import java.util.ArrayList;

public class ImageActivityTest extends AppTestCase {

    /** The odometer photo saves the pending bill; current operations and the bill open. */
    @Test
    public void photoSavesThePendingBill() {
        login("worker", "worker123");
        // Products 101 and 105 go in the cart, which is why the saved bill must list two products.
        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 101, 105);
        toPhoto("49600");
        click(R.id.btnConfirm);
        waitForText("Take a photo of the odometer");

        photo();
        click(R.id.btnConfirm);
        waitForScreen(TimerActivity.class);
        // Maps the tracked screens to their classes; with the timer last, positions length-2 and
        // length-3 must be the pending details and the main screen.
        Object[] below = screens.stream().map(s -> s.get().getClass()).toArray();
        assertEquals(PendingDetailsActivity.class, below[below.length - 2]);
        assertEquals(MainActivity.class, below[below.length - 3]);
        // reduce((a, b) -> b) keeps the last MainActivity in the list, whose main_content fragment
        // must be the pending operations section.
        assertTrue(((MainActivity) screens.stream().filter(s -> s.get() instanceof MainActivity).reduce((a, b) -> b).get().get())
                .getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PendingOilChangingFragment);

        PendingInvoice bill = pending().get(0);
        // The new bill has id 502 and belongs to vehicle 1, the one stored with the cart.
        assertEquals(502, bill.getId());
        assertEquals(1, bill.getVehicle().getId());
        assertEquals(2, bill.getProducts().size());
        // Reading the vehicle kilometers back from the server shows that the typed 49600 went out
        // with the bill.
        assertEquals("49600", this.<ArrayList<String>>call(l -> RetrofitApi.getInstance().dataApi(
                RetrofitApi.getInstance().getUserService().vehicleKilometers(), l)).get(0));
    }

    /** In an order the order id goes with the bill: the server's refusal is shown and Confirm comes back. */
    @Test
    public void orderIdGoesWithTheBill() {
        login("worker", "worker123");
        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 101);
        // The stub refuses order 3 for this vehicle, and order 1 is accepted afterwards.
        Preferences.getInstance().saveOrderId("3");
        toPhoto("49600");
        photo();
        click(R.id.btnConfirm);
        waitForText("This vehicle is not part of order 3.");
        // The retry below depends on Confirm being visible again after the refusal.
        assertEquals(View.VISIBLE, view(R.id.btnConfirm).getVisibility());

        // The saved id is changed without leaving the screen, so the test expects the next Confirm
        // to send order 1.
        Preferences.getInstance().saveOrderId("1");
        click(R.id.btnConfirm);
        waitForScreen(TimerActivity.class);
        Order order = this.<Order>call(l -> RetrofitApi.getInstance().dataApi(
                RetrofitApi.getInstance().getUserService().orderVehicles("1", "en"), l));
        // The order's first vehicle turning pending shows that the bill was tied to order 1.
        assertEquals("pending", order.getOrderVehicles().get(0).getOrderStatus());
    }

    /**
     * Starts the current-process screen directly; the caller must already have logged in and
     * stored a cart.
     */
    private void toPhoto(String reading) {
        start(CurrentOilProcessActivity.class);
        type(R.id.etMiles, reading);
        click(R.id.ivTakePhoto);
        waitForScreen(ImageActivity.class);
    }

    private void photo() {
        takePhoto();
        // Polls until the preview has a drawable, so Confirm is only tapped after the photo has
        // loaded.
        waitFor(() -> ((ImageView) view(R.id.ivImage)).getDrawable() != null);
    }

    private ArrayList<PendingInvoice> pending() {
        // photoSavesThePendingBill takes the first entry of this list as the bill just saved.
        return call(l -> RetrofitApi.getInstance().dataApi(
                RetrofitApi.getInstance().getUserService().pendingInvoices("en", "1"), l));
    }
}
