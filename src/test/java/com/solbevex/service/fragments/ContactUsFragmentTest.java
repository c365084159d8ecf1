/*
 * Opens the contact section and checks that address, phone and email each start an intent for
 * another program: a map search, a dial and an email chooser.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;

import org.junit.Test;

public class ContactUsFragmentTest extends AppTestCase {

    @Test
    public void theSettingsShowAndEachOpensItsProgram() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.menu_contactus);
        waitForText("King Fahd Road, Riyadh");
        click(R.id.tvAddress);
        click(R.id.tvPhone);
        click(R.id.tvEmail);
        // Intents are taken from the front, in the order of the clicks.
        assertEquals("https://www.google.com/maps/search/?api=1&query=24.7136,46.6753", otherPrograms.removeFirst().intent.getDataString());
        Intent dial = otherPrograms.removeFirst().intent;
        assertEquals(Intent.ACTION_DIAL + " tel:0110000000", dial.getAction() + " " + dial.getDataString());
        // The email intent is wrapped in a chooser, so the recipient is read from its inner
        // intent.
        Intent email = otherPrograms.removeFirst().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("care@stub.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
