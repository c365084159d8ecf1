/*
 * Checks the delegate-code dialog that opens after the card property is set. No vehicle is stored
 * while it is open, a wrong code is refused after the server answers, and the right code loads
 * vehicle 4.
 */
package com.solbevex.service.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.fragments.ProductsParentFragment;
import com.solbevex.service.helper.Preferences;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DelegateCodeDialogFragmentTest extends AppTestCase {

    @Test
    public void delegateCodeIsChecked() {
        login("worker", "worker123");
        start(MainActivity.class);
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586484");
        waitForText("Enter the code");
        // The vehicle stays at id 0 until a code is accepted.
        assertEquals(0, Preferences.getInstance().getVehicle().getId());
        keys("1234");
        click(R.id.btnConfirm);
        waitFor(() -> "The delegate code is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        // Four presses of the clear key erase the four digits typed before, so the next code
        // starts from an empty field.
        for (int i = 0; i < 4; i++) click(R.id.clear_keyboard_2_4);
        keys("4321");
        click(R.id.btnConfirm);
        waitFor(() -> section() instanceof ProductsParentFragment);
        assertEquals(4, Preferences.getInstance().getVehicle().getId());
    }
}
