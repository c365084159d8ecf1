/*
 * Exercises choosing the old battery handed in with a new one, from the battery's row on the cart.
 * Each new battery unit gets one slot for an old battery; picking an option on the paged,
 * searchable battery screen fills the slot, shows its credit on the row and lowers the total.
 * Deleting it or unticking the exchange lowers the credit again. The stored cart is checked for
 * each slot's id, with "0" left in a slot that was unticked.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.DamageBattery;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

@Config(qualifiers = "h800dp")
public class DamageBatteryActivityTest extends AppTestCase {

    /** Vehicle 1 with Battery 70Ah (350 + 20 installation) in the cart, on the cart screen. */
    private void batteryInCart() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        tap("Battery");
        waitForText("Battery 70Ah");
        tap("Battery 70Ah");
        click(R.id.main_cart_btn);
        // 350 + 20 = 370, plus 15% is 425.50.
        waitForText("Total\n425.50\n");
    }

    @Test
    public void theOldBatteryPickedOnItsPagesTakesTheEmptySlotAndLowersTheTotal() {
        batteryInCart();
        tap("Choose the old battery");
        waitForScreen(DamageBatteryActivity.class);
        // the sixth option is on the second page
        waitForText("Truck battery 200Ah");
        // The 60Ah credit of 40 comes off with VAT as 46.00, so 425.50 - 46 = 379.50, and the
        // slot's prompt gives way to the chosen battery.
        tap("Battery 60Ah");
        waitForScreen(CartActivity.class);
        assertTrue(screenText().contains("Battery 60Ah\n- 40.00 SAR\n"));
        assertFalse(screenText().contains("Choose the old battery"));
        assertTrue(screenText().contains("Total\n379.50\n"));
        assertEquals("110", Preferences.getInstance().getCart().getProducts().get(0).getDamageBatteries().get(0).getId());
    }

    /** Two truck batteries take an old battery each; a slot chosen again gets the new one in its place. */
    @Test
    public void eachUnitTakesItsOldBatteryAndASlotChosenAgainIsReplaced() {
        login("worker", "worker123");
        vehicleByPlate("NPR 5678");
        waitForText("Engine oil 5W-30");
        tap("Battery");
        waitForText("Truck battery 100Ah");
        tap("Truck battery 100Ah");
        click(R.id.main_cart_btn);
        waitForScreen(CartActivity.class);
        // A second unit of the truck battery gives the row a second empty slot.
        click(R.id.ibnPlus);
        // Each pair is the text tapped on the cart, then the option picked: the two empty slots
        // get 60Ah and 45Ah, then the 60Ah slot is chosen again and takes 70Ah.
        String[][] choices = {{"Choose the old battery", "Battery 60Ah"}, {"Choose the old battery", "Battery 45Ah"}, {"Battery 60Ah", "Battery 70Ah"}};
        for (String[] choice : choices) {
            tap(choice[0]);
            waitForScreen(DamageBatteryActivity.class);
            waitForText(choice[1]);
            tap(choice[1]);
            waitForScreen(CartActivity.class);
        }
        List<DamageBattery> slots = Preferences.getInstance().getCart().getProducts().get(0).getDamageBatteries();
        // Slots keep their order, so the first id is the 70Ah that replaced the 60Ah (110) and the
        // second is the 45Ah.
        assertEquals("[109, 111]", slots.stream().map(DamageBattery::getId).collect(Collectors.toList()).toString());
    }

    @Test
    public void theSearchNarrowsTheOptionsAndARemovedBatteryLeavesAnEmptySlot() {
        batteryInCart();
        tap("Choose the old battery");
        waitForText("Battery 45Ah");
        click(R.id.tvSearchView);
        // The text is sent with the keyboard's search key, then the list is awaited until 70Ah is
        // gone and 45Ah remains.
        type(R.id.etSearch, "45");
        search(R.id.etSearch);
        waitFor(() -> !screenText().contains("Battery 70Ah") && screenText().contains("Battery 45Ah"));
        tap("Battery 45Ah");
        // The 45Ah credit comes off as 34.50 with VAT, from 425.50 to 391.00.
        waitForText("Total\n391.00\n");

        ((View) view(R.id.rvDamageBattery)).findViewById(R.id.ivDelete).performClick();
        // The click above is on the first delete icon inside the old-battery list; after it the
        // slot's prompt and the full total come back.
        idle();
        assertTrue(screenText().contains("Choose the old battery"));
        assertTrue(screenText().contains("Total\n425.50\n"));

        // unticking the exchange takes the old battery off the bill
        tap("Choose the old battery");
        waitForText("Battery 45Ah");
        tap("Battery 45Ah");
        waitForText("Total\n391.00\n");
        tap("Damaged battery");
        assertTrue(screenText().contains("Total\n425.50\n"));
        // The unticked slot stays in the cart with id "0" rather than being removed.
        assertEquals("0", Preferences.getInstance().getCart().getProducts().get(0).getDamageBatteries().get(0).getId());
    }
}
