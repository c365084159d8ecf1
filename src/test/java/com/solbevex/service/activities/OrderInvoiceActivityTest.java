/*
 * Checks the order invoice screen from two entries: tapping a complete order in the orders
 * section, and starting the main screen with extras that open a complete order directly.
 * openInvoice clears the tracked screens and starts the invoice screen for an order id, so one
 * test can check several orders. Totals are matched in the screen text as a label, a newline and
 * an amount.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;

import org.junit.Test;

public class OrderInvoiceActivityTest extends AppTestCase {

    @Test
    public void aCompleteOrdersInvoiceShowsItsVehiclesAndTotals() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.menu_orders);
        waitForText("Noura Fleet");
        // The Complete tab lists finished orders, and Sahel Rentals is the one opened.
        click(R.id.tvComplete);
        waitForText("Sahel Rentals");
        click(R.id.tvAction);
        waitForScreen(OrderInvoiceActivity.class);
        waitForText("Battery 70Ah");
        String text = screenText();
        assertTrue(text, text.contains("An Nakheel, Riyadh") && text.contains("Quantity: 1")
                && text.contains("Total before VAT\n350.00\n") && text.contains("VAT\n15.00\n") && text.contains("Total\n402.5\n"));
    }

    private void openInvoice(String id) {
        // Clearing the list makes the new invoice screen the only tracked one, so top() and the
        // waits see it.
        screens.clear();
        start(OrderInvoiceActivity.class, new Intent().putExtra(Gdata.KEY_ORDER, id));
    }

    /**
     * Opened after Done through the orders screen; a row per product of each vehicle, every total
     * line, the discount's title; an unknown order shows the server's refusal.
     */
    @Test
    public void invoiceRowsTotalLinesAndRefusal() {
        login("worker", "worker123");
        start(MainActivity.class, new Intent().putExtra(Gdata.KEY_ORDER_OPEN, Gdata.ORDER_COMPLETE).putExtra(Gdata.KEY_ORDER, "2"));
        waitForScreen(OrderInvoiceActivity.class);
        waitForText("Tire 195/65 R15");
        // The adapter's item count is checked rather than the rows drawn, so all three vehicles
        // count even when some are off screen.
        assertEquals(3, ((RecyclerView) view(R.id.rvVehicles)).getAdapter().getItemCount());
        String text = screenText();
        assertTrue(text, text.contains("Service fees\n10.00\n") && text.contains("Delivery charge\n15.00\n")
                && !text.contains("Discount"));
        openInvoice("3");
        waitForText("Total after VAT and discount");
        assertTrue(screenText().contains("Discount\n5.00\n"));
        openInvoice("99");
        // The refusal is found as a fragment whose tag is the server's message.
        waitFor(() -> ((FragmentActivity) top()).getSupportFragmentManager().findFragmentByTag("Order 99 was not found.") != null);
    }
}
