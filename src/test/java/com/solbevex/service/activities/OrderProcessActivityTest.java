package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;


import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;


public class OrderProcessActivityTest extends AppTestCase {

    private void openOrder(String id) {
        login("worker", "worker123");
        start(OrderProcessActivity.class, new Intent().putExtra(Gdata.KEY_ORDER, id));
    }

    /** The card of the vehicle is read on the scan screen. */
    private void presentCard(String uuid) {
        waitForScreen(NFCActivity.class);
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, uuid);
    }

    /** Order 2's Isuzu: identified by its card, its cart is the order's 4 tires, with VAT. */
    @Test
    public void anOrderVehicleIdentifiedByItsCardGetsTheOrdersCart() {
        openOrder("2");
        tapRow(R.id.rvVehicles, 1);
        presentCard("045FB2DA586485");
        waitForScreen(OrderCartActivity.class);
        waitForText("1794.00");
        assertTrue(screenText().contains("Tire 195/65 R15"));
        click(R.id.btnConfirm);
        waitForScreen(CurrentOilProcessActivity.class);
    }

    /** Order 3's Ford asks for the delegate code first; the order's cart follows it as well. */
    @Test
    public void aVehicleNeedingTheDelegateCodeGetsTheOrdersCartToo() {
        openOrder("3");
        tapRow(R.id.rvVehicles, 1);
        presentCard("045FB2DA586484");
        waitForText("Confirm");
        keys("4321");
        click(R.id.btnConfirm);
        waitForScreen(OrderCartActivity.class);
        waitForText("Battery 60Ah");
    }

    /** A pending vehicle goes on with its bill, and finished first leaves the order's next vehicle; a complete one opens nothing. */
    @Test
    public void pendingAndCompleteVehiclesDoNotScanAgain() {
        openOrder("2");
        tapRow(R.id.rvVehicles, 0);
        waitForScreen(TimerActivity.class);
        click(R.id.btnContinue);
        waitForScreen(ProcessConfirmationActivity.class);
        Gdata.gpsLat = 24.71; // the location is known already
        Gdata.gpsLong = 46.67;
        click(R.id.c1);
        keys("2345");
        click(R.id.btnConfirm);
        waitForScreen(DoneActivity.class);
        assertEquals("Next vehicle", ((Button) view(R.id.btnStartNew)).getText().toString());
        assertEquals(View.INVISIBLE, top().findViewById(R.id.btnInvoice).getVisibility());
        screens.clear();
        start(OrderProcessActivity.class, new Intent().putExtra(Gdata.KEY_ORDER, "4"));
        tapRow(R.id.rvVehicles, 0);
        assertTrue(top() instanceof OrderProcessActivity);
    }
}
