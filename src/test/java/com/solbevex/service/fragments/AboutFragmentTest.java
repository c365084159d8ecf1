/*
 * Opens the about section from the main screen and checks the text it loads. It also checks that
 * share hands another program a chooser whose inner intent carries the store link for this
 * package.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;

import org.junit.Test;

public class AboutFragmentTest extends AppTestCase {

    @Test
    public void theSettingsShowAndShareSendsTheStoreLink() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.menu_about);
        waitForText("Stub service centre");
        assertTrue(screenText().contains("Oil, filters, tires and batteries for fleets and drivers."));
        click(R.id.btnShare);
        // The intent sent out wraps the share intent in EXTRA_INTENT, so the link is read from
        // that inner intent.
        Intent share = otherPrograms.getLast().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.solbevex.service", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
