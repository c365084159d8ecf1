/*
 * Opens invoices from the drawer of the main screen and checks the photos on the details screen.
 * openInvoice logs in and taps a row of the invoice list, and photosOfSlider waits for the large
 * slider and returns the photo list it was started with. Row 0 has product photos shown in a
 * pager, and row 2 has only the odometer photo in a single image view.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;

import org.junit.Test;

import java.util.List;

public class InvoiceDetailsActivityTest extends AppTestCase {

    private void openInvoice(int row) {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.menu_Invoices);
        tapRow(R.id.rvInvoices, row);
        waitForScreen(InvoiceDetailsActivity.class);
    }

    private List<String> photosOfSlider() {
        // The list comes from the "photos" extra of the intent, so it reflects what the details
        // screen passed rather than what the slider draws.
        return waitForScreen(LargeSliderActivity.class).getIntent().getStringArrayListExtra("photos");
    }

    /** Bill 500: the odometer photo, then the battery's photo and its warranty, in the pager and the slider. */
    @Test
    public void anInvoiceShowsItsPhotosAndOpensThemInTheSlider() {
        openInvoice(0);
        String text = screenText();
        assertTrue(text, text.contains("Ford Ranger") && text.contains("Battery 70Ah") && text.contains("425.50"));
        // Three pages: the odometer photo plus the battery's photo and its warranty.
        assertEquals(3, ((ViewPager) view(R.id.pager)).getAdapter().getCount());
        // The single image view stays invisible while the pager is in use.
        assertEquals(View.INVISIBLE, top().findViewById(R.id.ivImage).getVisibility());
        click(R.id.image);
        List<String> photos = photosOfSlider();
        assertEquals(3, photos.size());
        // After the slider opens, the pager lookup must again find three pages.
        assertEquals(3, ((ViewPager) view(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void anInvoiceWithoutProductPhotosShowsTheOdometerPhotoAlone() {
        openInvoice(2);
        assertTrue(screenText().contains("Toyota Camry"));
        assertEquals(View.INVISIBLE, view(R.id.pager).getVisibility());
        top().findViewById(R.id.ivImage).performClick();
        List<String> photos = photosOfSlider();
        assertEquals(1, photos.size());
        // The odometer photo URL points at the local stub server.
        assertTrue(photos.get(0), photos.get(0).startsWith("http://127.0.0.1:"));
    }
}
