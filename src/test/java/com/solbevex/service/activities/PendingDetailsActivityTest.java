/*
 * Tests the pending bill details screen opened through openPendingBill. The first test confirms
 * bill 501 and checks the timer's globals and the cart saved with it. The second opens the editor,
 * then finishes the bill on the server behind the screen, so that Confirm is refused. Both tests
 * rely on the stub holding pending bill 501 for a Hyundai.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;

import org.junit.Test;

import java.util.ArrayList;

public class PendingDetailsActivityTest extends AppTestCase {

    /** The pending bill shown as a cart with VAT; Confirm updates it and opens the timer. */
    @Test
    public void confirmUpdatesTheBillAndOpensTheTimer() {
        login("worker", "worker123");
        openPendingBill();
        // Waits for the total with VAT before reading the header.
        waitForText("310.50");
        assertTrue(screenText().startsWith("Pending bill 501\n"));

        click(R.id.btnConfirm);
        waitForScreen(TimerActivity.class);
        assertEquals("501", Gdata.bill_id);
        assertEquals("Hyundai", Gdata.vehicle_brand);
        Cart cart = Preferences.getInstance().getCart();
        assertEquals(501, cart.getBillId());
        // VAT is stored as the fraction 0.15 and compared with zero tolerance.
        assertEquals(0.15, cart.getVat(), 0);
    }

    /** Edit opens the cart holding the bill; a bill finished meanwhile is refused by the server. */
    @Test
    public void editOpensTheCartAndAFinishedBillIsRefused() {
        login("worker", "worker123");
        openPendingBill();
        // The add-product button is the edit path, and the cart must hold the bill's id and its
        // two products.
        click(R.id.btnAddNewProduct);
        waitForScreen(CartActivity.class);
        assertEquals(501, Preferences.getInstance().getCart().getBillId());
        assertEquals(2, Preferences.getInstance().getCart().getProducts().size());

        openPendingBill();
        // A location is set in Gdata before the direct addBill call that finishes the bill, so the
        // later Confirm finds the bill gone.
        Gdata.gpsLat = Gdata.gpsLong = 24.7;
        NFCVehicleRequest finish = new NFCVehicleRequest("2345", new ArrayList<>());
        this.<String>call(l -> RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().addBill(finish), l));
        click(R.id.btnConfirm);
        waitForText("Pending bill 501 was not found.");
    }
}
