package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.connections.request.ProductRequest;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Bill;
import com.solbevex.service.models.Order;
import com.solbevex.service.models.PendingInvoice;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class ProcessConfirmationActivityTest extends AppTestCase {

    /** From the timer: the customer's code and the location fix finish the bill; Done follows. */
    @Test
    public void codeAtTheLocationFinishesTheBill() {
        login("worker", "worker123");
        toConfirmation();
        click(R.id.c1);
        keys("2345");
        click(R.id.btnConfirm);
        waitForScreen(DialogLocationActivity.class);
        locationFix(24.71, 46.67);
        waitForScreen(ProcessConfirmationActivity.class);
        click(R.id.btnConfirm);
        waitForScreen(DoneActivity.class);

        Bill bill = this.<ArrayList<Bill>>call(l -> RetrofitApi.getInstance().dataApi(
                RetrofitApi.getInstance().getUserService().invoices("en", "1"), l)).get(0);
        assertEquals(501, bill.getId());
        Order order = this.<Order>call(l -> RetrofitApi.getInstance().dataApi(
                RetrofitApi.getInstance().getUserService().orderVehicles("2", "en"), l));
        assertEquals("complete", order.getOrderVehicles().get(0).getOrderStatus());
    }

    /** A shared vehicle needs all 6 digits; a wrong code is refused by the server; the right one finishes. */
    @Test
    public void sharedVehicleNeedsTheSixDigitCode() {
        login("worker", "worker123");
        NFCVehicleRequest save = new NFCVehicleRequest("3", "31000", "", "aGVsbG8=",
                Collections.singletonList(new ProductRequest(113, 1, 2)));
        this.<PendingInvoice>call(l -> RetrofitApi.getInstance().dataApi(
                RetrofitApi.getInstance().getUserService().savePendingInvoice(save), l));
        Gdata.gpsLat = 24.71; // the location is known already
        Gdata.gpsLong = 46.67;
        toConfirmation();
        click(R.id.c1);
        keys("3456");
        click(R.id.btnConfirm);
        waitForText("Enter the full code");
        keys("79");
        click(R.id.btnConfirm);
        waitForText("The customer's code is wrong.");
        click(R.id.clear_keyboard_2_4);
        keys("8");
        click(R.id.btnConfirm);
        waitForScreen(DoneActivity.class);
    }

    /** Edit returns to the cart for the bill, over the main screen. */
    @Test
    public void editReturnsToTheCartForTheBill() {
        login("worker", "worker123");
        toConfirmation();
        click(R.id.btnEdit);
        waitForScreen(CartActivity.class);
        assertTrue(screens.stream().anyMatch(s -> s.get() instanceof MainActivity));
        assertEquals(501, Preferences.getInstance().getCart().getBillId());
    }

    /** The newest pending bill, opened as the current operations do, confirmed, then Continue on the timer. */
    private void toConfirmation() {
        openPendingBill();
        click(R.id.btnConfirm);
        waitForScreen(TimerActivity.class);
        click(R.id.btnContinue);
        waitForScreen(ProcessConfirmationActivity.class);
    }
}
