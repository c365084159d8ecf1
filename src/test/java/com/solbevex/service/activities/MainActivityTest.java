/*
 * Exercises the main screen: drawer entries, the cart and scan icons, the view of an ambulant
 * user, and a card lookup while an order is open. Each test logs in through the stub server and
 * starts the main screen, then checks which fragment section() reports after each tap. Card reads
 * are simulated by setting the ReadCardOptV2.CARD_PROPERTY system property. Back presses are
 * followed by idle so that the fragment change runs before the check.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.fragments.AboutFragment;
import com.solbevex.service.fragments.ComplaintsFragment;
import com.solbevex.service.fragments.ContactUsFragment;
import com.solbevex.service.fragments.InvoicesFragment;
import com.solbevex.service.fragments.NFCParentFragment;
import com.solbevex.service.fragments.OrdersFragment;
import com.solbevex.service.fragments.PendingOilChangingFragment;
import com.solbevex.service.fragments.PointsSubscribeFragment;
import com.solbevex.service.fragments.ProductsParentFragment;
import com.solbevex.service.fragments.ProfileFragment;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Order;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h800dp")
public class MainActivityTest extends AppTestCase {

    @Test
    public void drawerEntriesOpenTheirSections() {
        login("worker", "worker123");
        start(MainActivity.class);
        assertTrue(section() instanceof NFCParentFragment);
        // The user id, centre and branch texts are joined with spaces so that one assert compares
        // all three.
        assertEquals("User ID: 11 Riyadh Centre Olaya", ((TextView) view(R.id.tvUserID)).getText() + " "
                + ((TextView) view(R.id.tvCenter)).getText() + " " + ((TextView) view(R.id.tvBranch)).getText());
        assertFalse(((TextView) view(R.id.tvAppVersion)).getText().toString().isEmpty());
        // entries and sections are parallel arrays, so the tap at index i must show the fragment
        // at index i. New operation and our services both lead to the NFC section.
        int[] entries = {R.id.menu_currentWashing, R.id.menu_Invoices, R.id.menu_complaints, R.id.menu_about,
                R.id.menu_contactus, R.id.menu_myaccount, R.id.llNewOperation, R.id.menu_our_service};
        Class<?>[] sections = {PendingOilChangingFragment.class, InvoicesFragment.class, ComplaintsFragment.class,
                AboutFragment.class, ContactUsFragment.class, ProfileFragment.class, NFCParentFragment.class, NFCParentFragment.class};
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            // The class's simple name is the failure message, so a failure names the entry that
            // went wrong.
            assertTrue(sections[i].getSimpleName(), sections[i].isInstance(section()));
        }
        // Points subscribe needs a second tap on tvMobile before its section shows.
        click(R.id.menu_points_subscribe);
        click(R.id.tvMobile);
        assertTrue(section() instanceof PointsSubscribeFragment);
        click(R.id.menu_logout);
        // Both dialogs are dismissed with No, so neither logout nor cache clearing runs.
        assertTrue(screenText().contains("Do you want to log out?"));
        click(R.id.btnNo);
        click(R.id.menu_clear);
        assertTrue(screenText().contains("Clear cache"));
        click(R.id.btnNo);
        // back goes to the root screen, and there asks to exit
        click(R.id.menu_about);
        // onBackPressed is called on the activity directly, and idle then runs the posted work.
        top().onBackPressed();
        idle();
        assertTrue(section() instanceof NFCParentFragment);
        top().onBackPressed();
        idle();
        // Confirming the exit must finish every screen, leaving the tracked list empty.
        click(R.id.btnYes);
        assertTrue(screens.isEmpty());
    }

    @Test
    public void cartIconOpensTheCartAndScanIconStartsAgain() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.main_cart_btn);
        // The empty cart shows its message, and Continue leads to scanning a vehicle.
        waitForText("The cart is empty");
        click(R.id.btnContinue);
        // Setting the card property stands for presenting a card, after which the products section
        // follows.
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586481");
        waitFor(() -> section() instanceof ProductsParentFragment);
        assertEquals(View.VISIBLE, view(R.id.ivSanNFC).getVisibility());
        RecyclerView products = view(R.id.rvProducts);
        // Waits for the product list to fill before tapping its first row to add a product.
        waitFor(() -> products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        click(R.id.main_cart_btn);
        // The cart screen returned by waitForCart is finished to get back to the main screen.
        waitForCart().finish();
        waitForScreen(MainActivity.class);
        // The scan icon starts over: vehicle id 0, an empty cart, and only the main screen left.
        click(R.id.ivSanNFC);
        assertTrue(section() instanceof NFCParentFragment);
        assertEquals(0, Preferences.getInstance().getVehicle().getId());
        assertTrue(Preferences.getInstance().getCart().getProducts().isEmpty());
        assertEquals(1, screens.size());
    }

    @Test
    public void ambulantUserSeesOrdersOnly() {
        login("mobile", "mobile123");
        start(MainActivity.class);
        assertTrue(section() instanceof OrdersFragment);
        // Every shop entry is GONE for the mobile user, while orders stays visible.
        for (int id : new int[]{R.id.llNewOperation, R.id.llOurServices, R.id.menu_currentWashing, R.id.menu_Invoices, R.id.flCart})
            assertEquals(View.GONE, view(id).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_orders).getVisibility());
        click(R.id.menu_about);
        top().onBackPressed();
        idle();
        // For this user, back returns to orders as the root section, and a second back asks to
        // exit.
        assertTrue(section() instanceof OrdersFragment);
        top().onBackPressed();
        idle();
        assertTrue(screenText().contains("Do you want to exit?"));
    }

    @Test
    public void withAnOpenOrderTheLookupOpensTheOrdersCart() {
        login("worker", "worker123");
        // Gson reads this lenient JSON, with unquoted names and single quotes, into the Order that
        // is saved as the open order.
        Preferences.getInstance().saveOrder(new Gson().fromJson(
                "{order_id: 2, customer_name: 'Dar Transport', created_at: '2024-04-29 16:10:00'}", Order.class));
        start(MainActivity.class);
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586485");
        // With an order open, the card read leads to the order's cart instead of the products;
        // finishing the cart returns to the main screen.
        waitForScreen(OrderCartActivity.class).finish();
        waitForScreen(MainActivity.class);
        // The card read stored vehicle 5.
        assertEquals(5, Preferences.getInstance().getVehicle().getId());
        // Our services still leads to the NFC section while an order is open.
        click(R.id.menu_our_service);
        assertTrue(section() instanceof NFCParentFragment);
    }
}
