/*
 * Checks what an Order parsed from JSON by Gson derives: the price lines totals() lists and
 * whether isLastOrder() holds for its vehicles' statuses. The JSON strings leave keys and values
 * unquoted, which Gson's fromJson reads leniently.
 */
package com.solbevex.service.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OrderTest {

    private static Order order(String json) {
        return new Gson().fromJson(json, Order.class);
    }

    @Test
    public void totalsListOnlyTheAmountsAboveZeroInTheirFixedOrder() {
        List<String> lines = new ArrayList<>();
        // Service fees of 0 are dropped, so only three lines remain.
        for (OrderTotal total : order("{service_fees: 0, delivery_cost: 15, total_before_vat: 200, vat_percentage: 15}").totals())
            lines.add(total.getId() + " " + total.getName() + " " + total.getPrice());
        // The ids 2, 3 and 5 show that each line keeps its fixed place even when a line before it
        // is dropped, and that delivery_cost is listed as delivery_charge.
        assertEquals("[2 delivery_charge 15.0, 3 total_before_vat 200.0, 5 vat 15.0]", lines.toString());
        // With all five amounts above zero, all five lines appear.
        assertEquals(5, order("{service_fees: 10, delivery_cost: 15, total_before_vat: 200, discount: 5, vat_percentage: 15}").totals().size());
        assertTrue(new Order().totals().isEmpty());
    }

    @Test
    public void theLastOrderVehicleIsTheOnlyOneNotComplete() {
        // Two complete vehicles and one at nfc gives true; a second vehicle still pending gives
        // false. A lone unfinished vehicle, or no vehicles at all, gives true.
        assertTrue(order("{vehicles: [{status: complete}, {status: complete}, {status: nfc}]}").isLastOrder());
        assertFalse(order("{vehicles: [{status: complete}, {status: pending}, {status: nfc}]}").isLastOrder());
        assertTrue(order("{vehicles: [{status: pending}]}").isLastOrder());
        assertTrue(new Order().isLastOrder());
    }
}
