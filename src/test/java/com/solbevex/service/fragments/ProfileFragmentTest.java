/*
 * Checks the account page opened from the menu, and that choosing Arabic saves the language and
 * starts MainActivity again right to left.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;

public class ProfileFragmentTest extends AppTestCase {

    @Test
    public void theAccountShowsAndArabicRestartsTheAppRightToLeft() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        click(R.id.menu_myaccount);
        waitForText("worker@stub.test");
        String text = screenText();
        for (String shown : new String[]{"User ID: 11", "Riyadh Centre", "Olaya", "worker", "0500000001"})
            assertTrue(shown, text.contains(shown + "\n"));
        click(R.id.llAr);
        // A restart gives a new MainActivity instance, which is how the wait tells it from main.
        waitFor(() -> top() instanceof MainActivity && top() != main);
        assertEquals("ar", Preferences.getInstance().getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, top().getWindow().getDecorView().getLayoutDirection());
        waitForText("امسح بطاقة NFC");
    }
}
