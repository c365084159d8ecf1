package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.solbevex.service.AppTestCase;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Order;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;

public class NFCActivityTest extends AppTestCase {

    @Test
    public void cardGoesOnToTheOdometer() {
        login("worker", "worker123");
        start(NFCActivity.class);
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045fb2da586481");
        waitForScreen(CurrentOilProcessActivity.class);
        assertEquals(1, Preferences.getInstance().getVehicle().getId());
    }

    @Test
    public void inAnOpenOrderTheCardGoesOnToTheOrdersCart() {
        login("mobile", "mobile123");
        Preferences.getInstance().saveOrder(new Gson().fromJson(
                "{order_id: 2, customer_name: 'Dar Transport', created_at: '2024-04-29 16:10:00'}", Order.class));
        start(NFCActivity.class);
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586485");
        waitForScreen(OrderCartActivity.class);
        assertEquals(5, Preferences.getInstance().getVehicle().getId());
    }
}
