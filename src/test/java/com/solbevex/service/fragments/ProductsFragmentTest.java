/*
 * Tests the products tab shown once a vehicle is found by plate. Tapping a product adds it to the
 * stored cart with the vehicle's limits, and tapping it again takes it out. Pages of products load
 * on scroll, with one retry after an offline request. A vehicle's preselected products fill the
 * cart once for each new operation. The whole class runs at a screen height of 900dp; the paging
 * test lowers it to 640dp.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.CartActivity;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.adapters.ProductAdapter;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h900dp")
public class ProductsFragmentTest extends AppTestCase {

    @Test
    public void aTapPutsTheProductInTheCartWithTheVehicleLimitsAndATapOnItTakesItOut() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        tap("Engine oil 5W-30");
        Cart cart = Preferences.getInstance().getCart();
        assertEquals(101, cart.getProducts().get(0).getId());
        // The cart takes its oil limit from the vehicle: five litres for vehicle 1.
        assertEquals(5, (int) cart.getMaxQuantity().getNum_of_liters());
        assertEquals("1", ((TextView) view(R.id.cart_num_val)).getText().toString());

        // vehicle 1 may take one oil brand
        tap("Engine oil 10W-40");
        waitForText("You cannot add another oil brand");
        assertEquals(1, Preferences.getInstance().getCart().getProducts().size());

        // Tapping the same product a second time removes it, leaving the cart empty.
        tap("Engine oil 5W-30");
        assertTrue(Preferences.getInstance().getCart().getProducts().isEmpty());
    }

    /** A page of 5 asked for with no network is asked for again on the next scroll. */
    @Test
    @Config(qualifiers = "h640dp")
    public void aPageAskedForWithNoNetworkIsAskedForAgain() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        // The products list sits in a child fragment of the section, and that child, not the
        // section, is what nextPageOffline receives.
        Fragment products = section().getChildFragmentManager().findFragmentById(R.id.fl_products_parent);
        RecyclerView list = view(R.id.rvProducts);
        ProductAdapter rows = (ProductAdapter) list.getAdapter();
        waitFor(() -> rows.itemCount() == 5);
        nextPageOffline(list, products);
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Two full pages of 5 give 10 rows once the failed page has been asked for again.
            return rows.itemCount() == 10;
        });
    }

    @Test
    public void theVehiclesPreselectedProductsFillTheCartOnceForEachVehicle() {
        login("worker", "worker123");
        vehicleByPlate("STU 6789");
        // Vehicle STU 6789 comes with preselected products, so the cart opens by itself; the first
        // of them holds quantity 4.
        waitForCart();
        assertEquals(4, (int) Preferences.getInstance().getCart().getProducts().get(0).getQuantity());

        // emptied, the cart closes; the list loaded again, to its last page, leaves it empty
        click(R.id.ivDelete);
        // android.R.id.button1 is the positive button of the confirmation dialog.
        click(android.R.id.button1);
        waitForScreen(MainActivity.class);
        // Switching to Services and back reloads the product list, and the reload must not add the
        // preselected products a second time.
        tap("Services");
        tap("Products");
        waitForText("Air filter");
        assertTrue(Preferences.getInstance().getCart().getProducts().isEmpty());

        // a new operation on the vehicle takes them again
        click(R.id.ivSanNFC);
        waitForText("Plate number");
        tap("Plate number");
        // The plate is typed without its space and still matches; a fresh lookup counts as a new
        // operation, so the preselected product returns as a single line.
        type(R.id.etPlateNo, "STU6789");
        click(R.id.btnStart);
        waitForScreen(CartActivity.class);
        assertEquals(1, Preferences.getInstance().getCart().getProducts().size());
    }
}
