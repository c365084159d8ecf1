/*
 * Checks that the details of an order opened from the orders menu list each product with its
 * quantity, the product count and the total.
 */
package com.solbevex.service.fragments.dialogs;

import static org.junit.Assert.assertTrue;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;

import org.junit.Test;

public class OrderDetailsDialogTest extends AppTestCase {

    @Test
    public void detailsOfANewOrderListItsProducts() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.menu_orders);
        waitForText("Noura Fleet");
        click(R.id.tvOrderDetails);
        waitForText("Engine oil 5W-30");
        String text = screenText();
        // Quantities 4 and 1 give the products count of 5; the screen text is the assertion
        // message, so a failure prints all of it.
        assertTrue(text, text.contains("Engine oil 5W-30\n4\nOil filter\n1\n") && text.contains("Products count\n5\n")
                && text.contains("Total\n235.75\n"));
    }
}
