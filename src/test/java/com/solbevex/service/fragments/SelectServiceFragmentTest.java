/*
 * Walks the service tree for a vehicle loaded by a QR code. MainActivity's checkNFCTag loads the
 * vehicle, and SelectServiceFragment is then put into main_content by hand. A leaf service lists
 * its products, which check into the cart, and a second oil is refused. A suggested service is
 * then tapped in the cart screen, and the test checks that the tree reloads once on the way back
 * and that the product's checkbox follows the changed cart.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;
import com.solbevex.service.models.Product;

import org.junit.Test;

import java.util.List;

public class SelectServiceFragmentTest extends AppTestCase {

    @Test
    public void aLeafServiceListsItsProductsWhichToggleInTheCart() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        // checkNFCTag is called directly with the QR scan type and a null second argument; waiting
        // for Camry shows the vehicle loaded before the fragment is swapped in.
        main.checkNFCTag(new NFCVehicleRequest("v2405-528888", ScanType.QR), null);
        waitForText("Camry");
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, new SelectServiceFragment()).commit();
        waitForText("Oil change");
        tap("Oil change");
        tap("Engine oil");
        // the leaf's products, from services_products by its id: no filters, no tyres
        waitForText("Engine oil 5W-30");
        assertTrue(screenText().contains("Oil change labour"));
        assertFalse(screenText().contains("Oil filter") || screenText().contains("Tire 195/65 R15"));
        // The title gives the path from the leaf up to its parent, with a backslash before each
        // level.
        assertEquals("\\Engine oil\\Oil change", ((TextView) view(R.id.tvTitle)).getText().toString());

        // tap returns the row's CheckBox, which must be checked once the product is in the cart.
        CheckBox box = tap("Engine oil 5W-30");
        List<Product> cart = Preferences.getInstance().getCart().getProducts();
        assertEquals(1, cart.size());
        assertEquals(101, cart.get(0).getId());
        assertTrue(box.isChecked());
        assertEquals("1", ((TextView) view(R.id.cart_num_val)).getText().toString());
        // a second oil is refused: one item per category
        tap("Engine oil 10W-40");
        waitForText(main.getString(R.string.already_oil_product));
        assertEquals(1, Preferences.getInstance().getCart().getProducts().size());

        // a suggested service changes the cart, so the tree loads again, once, on the way back
        click(R.id.main_cart_btn);
        waitForCart();
        waitForText("Oil change labour");
        tap("Oil change labour");
        top().onBackPressed();
        waitForScreen(MainActivity.class);
        // The reload shows as the Engine oil line disappearing, since the tree comes back
        // collapsed.
        waitFor(() -> !screenText().contains("Engine oil\n"));
        tap("Oil change");
        // split with limit -1 keeps trailing empty parts, so a length of 2 means Engine oil
        // appears exactly once; a double reload would duplicate it.
        assertEquals(2, screenText().split("Engine oil\n", -1).length);
        tap("Engine oil");
        waitForText("Engine oil 5W-30");
        CheckBox again = tap("Engine oil 5W-30");
        cart = Preferences.getInstance().getCart().getProducts();
        assertEquals(1, cart.size());
        assertNotEquals(101, cart.get(0).getId());
        assertFalse(again.isChecked());
        assertEquals("1", ((TextView) view(R.id.cart_num_val)).getText().toString());
    }
}
