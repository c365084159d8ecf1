/*
 * Drives the cart screen through the app's own flow: a logged-in worker finds a vehicle by plate,
 * picks products on the main screen and opens the cart, whose printed "Total" line is checked
 * after each change. A total adds each line's price and fees per unit, times its quantity, then
 * 15% VAT. Quantity edits go through the plus button or the quantity dialog and are held to the
 * product's and the vehicle's limits. The cart saved in Preferences is checked alongside the
 * screen, and confirm leads on to the odometer, the timer or the vehicle scan.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Product;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h800dp")
public class CartActivityTest extends AppTestCase {

    @Test
    public void theCartCountsQuantitiesSuggestedItemsAndVatThenGoesOnToTheOdometer() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        tap("Engine oil 5W-30");
        click(R.id.main_cart_btn);
        waitForScreen(CartActivity.class);
        // (45 + 15 fees) + 15% VAT
        waitForText("Total\n69.00\n");
        // Quantity 2 doubles the pre-VAT 60 to 120, and 120 plus 15% is 138.00.
        click(R.id.ibnPlus);
        assertTrue(screenText().contains("Total\n138.00\n"));
        // A suggested service is listed on the cart; tapping it adds it as a second cart line, as
        // the size check below shows, and raises the total by 23.00.
        waitForText("Oil change labour");
        tap("Oil change labour");
        assertTrue(screenText().contains("Total\n161.00\n"));
        assertEquals(2, Preferences.getInstance().getCart().getProducts().size());
        click(R.id.btnConfirm);
        waitForScreen(CurrentOilProcessActivity.class);
    }

    @Test
    public void aTiresWheelAlignmentIsTickedOnItsRow() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        tap("Tires");
        waitForText("Tire 195/65 R15");
        tap("Tire 195/65 R15");
        click(R.id.main_cart_btn);
        // (320 + 20 installation) + 15% VAT; then + 40 alignment
        waitForText("Total\n391.00\n");
        // Wheel alignment is a tick on the tyre's row: 40 plus 15% is 46.00, taking 391.00 to
        // 437.00.
        tap("Wheel alignment");
        assertTrue(screenText().contains("Total\n437.00\n"));
    }

    @Test
    public void quantitiesStayWithinTheProductAndVehicleLimitsAndTheLastDeleteClosesTheCart() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        tap("Engine oil 5W-30");
        click(R.id.main_cart_btn);
        waitForText("Total\n69.00\n");
        // Tapping the quantity opens a dialog for a typed number; 7 is over the oil's limit, so it
        // is refused with a toast.
        click(R.id.tvQuantity);
        type(R.id.etQuantity, "7");
        click(R.id.btnAdd);
        assertEquals("You cannot add more", ShadowToast.getTextOfLatestToast());
        // 5 is accepted: 60 x 5 = 300, plus 15% is 345.00.
        type(R.id.etQuantity, "5");
        click(R.id.btnAdd);
        assertTrue(screenText().contains("Total\n345.00\n"));
        // the vehicle takes 5 litres
        click(R.id.ibnPlus);
        assertEquals("You cannot add more oil", ShadowToast.getTextOfLatestToast());
        assertEquals(5, (int) Preferences.getInstance().getCart().getProducts().get(0).getQuantity());

        // Deleting the only line asks first; button1 is the dialog's positive button, and emptying
        // the cart goes back to the main screen.
        click(R.id.ivDelete);
        click(android.R.id.button1);
        waitForScreen(MainActivity.class);
        assertTrue(Preferences.getInstance().getCart().getProducts().isEmpty());
    }

    @Test
    public void confirmUpdatesTheBillOfAnEditedCartOrAsksForTheVehicle() {
        login("worker", "worker123");
        // The product is built from JSON rather than picked on screen, with a limit of 6 and
        // service fees of 15.
        Product oil = new Gson().fromJson("{id:101,title:'Engine oil 5W-30',price:'45.000',type:'product',belongs_to:'oil',"
                + "max_quantity:6,service_fees:15.0}", Product.class);
        Cart cart = new Cart();
        cart.addToCart(oil);
        cart.getProducts().get(0).setQuantity(5);
        // The bill id is set both on the cart and in Gdata, so confirm updates bill 501 and goes
        // to the timer instead of asking for a vehicle.
        cart.setBillId(501);
        Gdata.bill_id = "501";
        Preferences.getInstance().saveCart(cart);
        start(CartActivity.class);
        click(R.id.btnConfirm);
        waitForScreen(TimerActivity.class);
        // bill 501 now holds 5 litres: (45 + 15) x 5 + 15% VAT
        assertEquals("345.0", Gdata.cost);

        // With bill id 0 the cart has no bill; leaving to add products and coming back still
        // leaves confirm asking for the vehicle by NFC.
        cart.setBillId(0);
        Preferences.getInstance().saveCart(cart);
        start(CartActivity.class);
        click(R.id.btnAddNewProduct);
        waitForScreen(MainActivity.class);
        start(CartActivity.class);
        click(R.id.btnConfirm);
        waitForScreen(NFCActivity.class);
    }
}
