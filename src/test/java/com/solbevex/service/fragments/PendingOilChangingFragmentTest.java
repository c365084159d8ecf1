/*
 * Drives the pending-bills list opened from the drawer's current-washing item. One test opens a
 * row's bill. The other posts five pending invoices through the API, checks that pages load as the
 * list scrolls, including a second page first asked for offline, then resumes a cart stored under
 * bill 506 and starts a new process. Both tests log in as the worker first, because the screen and
 * the API calls need that session.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.PendingDetailsActivity;
import com.solbevex.service.adapters.PendingAdapter;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.connections.request.ProductRequest;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.PendingInvoice;
import com.solbevex.service.models.Product;

import org.junit.Test;

import java.util.Collections;

public class PendingOilChangingFragmentTest extends AppTestCase {

    /** Current operations from the drawer: a row opens its pending bill. */
    @Test
    public void rowOpensThePendingBill() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.menu_currentWashing);
        waitForText("Hyundai");
        click(R.id.all_item_view);
        waitForScreen(PendingDetailsActivity.class);
        // startsWith pins only the bill-number line at the top, so the rest of the bill's text can
        // change without breaking this check.
        assertTrue(screenText().startsWith("Pending bill 501\n"));
    }

    /**
     * Pages of 5 load as the list scrolls, until an empty page; a page asked for with no network
     * is asked for again; a bill the stored cart holds opens the cart; a new process clears the
     * cart and the vehicle.
     */
    @Test
    public void pagesLoadAndTheStoredCartResumes() {
        login("worker", "worker123");
        // Kilometre readings 43000 to 43004 make each bill distinct; the assertions below expect
        // six rows in all, a first page of 5 and a second page of 1.
        for (int km = 43000; km < 43005; km++) savePending(km);
        start(MainActivity.class);
        click(R.id.menu_currentWashing);
        RecyclerView list = view(R.id.PendingRecycler);
        PendingAdapter rows = (PendingAdapter) list.getAdapter();
        waitFor(() -> rows.itemCount() == 5);
        // The next page is requested while the network is off, so that request fails and has to be
        // made again later.
        nextPageOffline(list, section());
        waitFor(() -> {
            // Each poll scrolls to the last row to trigger the retry; both itemCount and
            // getItemCount must read 6, so the adapter's data and the count it reports agree.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rows.itemCount() == 6 && rows.getItemCount() == 6;
        });
        assertEquals(View.GONE, view(R.id.NoPendingyet).getVisibility());

        Cart cart = new Cart();
        // The click below lands on the top row after scrolling to position 0, so that row's bill
        // must be 506 for the stored cart to match it.
        cart.setBillId(506);
        cart.setProducts(Collections.singletonList(new Product().itemTest1()));
        Preferences.getInstance().saveCart(cart);
        list.scrollToPosition(0);
        idle();
        click(R.id.all_item_view);
        // The cart screen is finished at once; only the fact that it opened matters here.
        waitForCart().finish();
        waitForScreen(MainActivity.class);
        click(R.id.btnNewProcess);
        assertTrue(Preferences.getInstance().getCart().getProducts().isEmpty());
        // After a new process the stored vehicle reads id 0, the same value the delegate-code test
        // expects before any vehicle is loaded.
        assertEquals(0, Preferences.getInstance().getVehicle().getId());
    }

    /**
     * Posts one pending invoice through the app's API client using the call helper; only the
     * kilometre value changes from one call to the next.
     */
    private void savePending(int km) {
        NFCVehicleRequest bill = new NFCVehicleRequest("2", km + "", "", "aGVsbG8=",
                Collections.singletonList(new ProductRequest(101, 1, 6)));
        this.<PendingInvoice>call(l -> RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                .savePendingInvoice(bill), l));
    }
}
