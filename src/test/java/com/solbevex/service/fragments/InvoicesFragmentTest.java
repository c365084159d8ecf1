/*
 * Checks paging of the invoices list. A user with six finished bills sees five, then the sixth
 * once the list scrolls to its end. A user on the services_api_eg path with none sees the no-data
 * text.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;

public class InvoicesFragmentTest extends AppTestCase {

    /**
     * The loader hiding marks the first page as loaded.
     */
    private RecyclerView openInvoices() {
        start(MainActivity.class);
        click(R.id.menu_Invoices);
        waitFor(() -> view(R.id.mkLoader).getVisibility() != View.VISIBLE);
        return view(R.id.rvInvoices);
    }

    /** 6 finished bills: page 1 holds 5, the scroll to its end adds page 2, the empty page 3 adds nothing. */
    @Test
    public void invoicesLoadPageByPageAsTheListScrolls() {
        login("worker", "worker123");
        RecyclerView list = openInvoices();
        assertEquals(5, list.getAdapter().getItemCount());
        // Scrolling to the last item of a page asks for the next page.
        list.scrollToPosition(4);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Reaching the end again asks for page 3, which is empty, so the count stays at 6 and no
        // no-data text appears.
        list.scrollToPosition(5);
        waitFor(() -> view(R.id.mkLoader).getVisibility() != View.VISIBLE);
        assertEquals(6, list.getAdapter().getItemCount());
        TextView last = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tvOperationNumber);
        assertEquals("490", last.getText().toString());
        assertFalse(screenText().contains("There is no data"));
    }

    @Test
    public void anEmptyFirstPageSaysThereIsNoData() {
        // Switching the URL path to services_api_eg makes this user's first page empty.
        Preferences.getInstance().saveServerUrl(server.baseUrl().replace("services_api/", "services_api_eg/"));
        login("cairo", "cairo123");
        assertEquals(0, openInvoices().getAdapter().getItemCount());
        waitForText("There is no data");
    }
}
