package com.solbevex.service.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.fragments.ProductsParentFragment;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;

public class ManyToManyCodeDialogFragmentTest extends AppTestCase {

    static final int[] KEYS = {R.id.integer_0, R.id.integer_1, R.id.integer_2, R.id.integer_3, R.id.integer_4,
            R.id.integer_5, R.id.integer_6, R.id.integer_7, R.id.integer_8, R.id.integer_9};

    /** Types the code on the dialog's keypad and confirms it. */
    private void enter(String code) {
        for (char digit : code.toCharArray()) click(KEYS[digit - '0']);
        click(R.id.btnConfirm);
    }

    @Test
    public void customersCodeIsLookedUp() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        click(R.id.tvPlateNo);
        type(R.id.etPlateNo, "GHJ 3456");
        click(R.id.btnStart);
        waitForText("Enter the code");
        enter("345699");
        waitForText("The customer's code is wrong.");
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("ManyToManyCodeDialogFragment"));
        click(R.id.btnContinue);
        click(R.id.btnStart);
        waitForText("Enter the code");
        enter("345678");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProductsParentFragment);
        assertEquals(3, Preferences.getInstance().getVehicle().getId());
    }
}
