/*
 * Logs in as a mobile user and moves between the order tabs and the status strip. Each status
 * lists its own customers and action label, and starting a new order opens the order process
 * screen with that order's id.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.OrderProcessActivity;
import com.solbevex.service.helper.Gdata;

import org.junit.Test;

public class OrdersFragmentTest extends AppTestCase {

    /** An ambulant user starts on the new orders; tabs and the status strip list the others. */
    @Test
    public void ordersListByStatusAndOpenTheirVehicles() {
        login("mobile", "mobile123");
        start(MainActivity.class);
        waitForText("Noura Fleet");
        assertTrue(screenText().contains("Start process"));
        click(R.id.tvInProgress);
        waitForText("Dar Transport");
        assertFalse(screenText().contains("Noura Fleet"));
        assertTrue(screenText().contains("Continue process"));
        // the status strip's first entry, "Confirmed": listed, but its orders open nothing
        ((RecyclerView) view(R.id.rvOrderStatus)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForText("Why Me Cars");
        assertTrue(screenText().contains("Approve"));
        click(R.id.tvAction);
        // The confirmed order's action leaves the main screen on top.
        assertTrue(top() instanceof MainActivity);
        click(R.id.tvNewOrders);
        waitForText("Noura Fleet");
        click(R.id.tvAction);
        // The order id reaches the process screen as the Gdata.KEY_ORDER extra.
        assertEquals("1", waitForScreen(OrderProcessActivity.class).getIntent().getStringExtra(Gdata.KEY_ORDER));
    }
}
