/*
 * Checks the amounts CustomTotal shows for a cart with one tyre, first without VAT and then with
 * 15% VAT.
 */
package com.solbevex.service.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solbevex.service.R;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTotalTest {

    @Test
    public void theAmountsShowTheServicesAndTheVatOnlyWhenTheCartUsesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTotal total = new CustomTotal(activity, null);
        Cart cart = new Cart();
        // a bill's tire: (100 + installation 20 + alignment 40 + agglutination 10) x 2
        Product tire = new Gson().fromJson("{id:107,quantity:2,type:'product',price:'100.000',belongs_to:'tire',"
                + "installation_fees:20.0,wheel_alignment:40.0,tire_agglutination:10.0}", Product.class);
        // These sub-services are made with true, and the total below includes all three fees.
        tire.setSubService(tire.addSubService(true));
        cart.getProducts().add(tire);
        total.productsRecycler(cart, true);
        // (100 + 20 + 40 + 10) x 2 = 340, shown with one decimal while VAT is unused.
        assertEquals("340.0", text(total, R.id.tvClTotalAmount));

        cart.setUseVat(true);
        cart.setVat(0.15);
        // Changing VAT needs a new calculation; the rate 0.15 then shows as 15.00.
        total.calculateAmount();
        assertEquals("340.00", text(total, R.id.tvAmountAvailable));
        assertEquals("15.00", text(total, R.id.tvVat));
        // 340 x 0.15 = 51, and 340 + 51 = 391, each shown with two decimals.
        assertEquals("51.00", text(total, R.id.tvVatValue));
        assertEquals("391.00", text(total, R.id.tvTotalAmount));
    }

    private static String text(CustomTotal total, int id) {
        return ((TextView) total.findViewById(id)).getText().toString();
    }
}
