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

    private void enter(String code) {
        for (char digit : code.toCharArray()) click(ManyToManyCodeDialogFragmentTest.KEYS[digit - '0']);
        click(R.id.btnConfirm);
    }

    @Test
    public void delegateCodeIsChecked() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586484");
        waitForText("Enter the code");
        assertEquals(0, Preferences.getInstance().getVehicle().getId());
        enter("1234");
        waitFor(() -> "The delegate code is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 4; i++) click(R.id.clear_keyboard_2_4);
        enter("4321");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProductsParentFragment);
        assertEquals(4, Preferences.getInstance().getVehicle().getId());
    }
}
