/*
 * Presents cards to the reader through a system property and checks the lookup. An unknown card
 * shows a message. A known one saves vehicle 1 and opens the products section. An expired token
 * leads back to the login screen.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.LoginActivity;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.helper.Preferences;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;

public class NFCParentFragmentTest extends AppTestCase {

    @Test
    public void cardIsLookedUpByItsSerial() {
        login("worker", "worker123");
        start(MainActivity.class);
        // Setting this property is how the test presents a card serial to the reader.
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "0A1B2C3D");
        waitForText("No vehicle is registered with this card.");
        click(R.id.btnContinue);
        // the reader is armed again a few seconds after a card; the UUID becomes "04:5F:B2:DA:58:64:81"
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586481");
        waitFor(() -> section() instanceof ProductsParentFragment);
        // The stored vehicle is the one registered with this card.
        assertEquals(1, Preferences.getInstance().getVehicle().getId());
        assertTrue(screenText().contains("Camry"));
    }

    @Test
    public void expiredSessionGoesBackToLogin() {
        login("worker", "worker123");
        start(MainActivity.class);
        // The saved token is replaced after login, so the card lookup is rejected as
        // unauthenticated.
        Preferences.getInstance().saveToken("Bearer expired");
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586481");
        waitForText("Unauthenticated.");
        // button1 is the dialog's positive button, and clicking it leads to the login screen.
        click(android.R.id.button1);
        waitForScreen(LoginActivity.class);
    }
}
