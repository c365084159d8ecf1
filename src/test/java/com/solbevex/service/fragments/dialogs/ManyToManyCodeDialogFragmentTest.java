/*
 * Checks the customer-code dialog raised by plate GHJ 3456: a wrong code closes the dialog with an
 * error, and starting again with the right code loads vehicle 3.
 */
package com.solbevex.service.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.fragments.ProductsParentFragment;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;

public class ManyToManyCodeDialogFragmentTest extends AppTestCase {

    @Test
    public void customersCodeIsLookedUp() {
        login("worker", "worker123");
        MainActivity main = vehicleByPlate("GHJ 3456");
        waitForText("Enter the code");
        keys("345699");
        click(R.id.btnConfirm);
        waitForText("The customer's code is wrong.");
        // The dialog is already gone when the error shows, so btnContinue and btnStart run the
        // plate lookup again to reopen it.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("ManyToManyCodeDialogFragment"));
        click(R.id.btnContinue);
        click(R.id.btnStart);
        waitForText("Enter the code");
        keys("345678");
        click(R.id.btnConfirm);
        waitFor(() -> section() instanceof ProductsParentFragment);
        assertEquals(3, Preferences.getInstance().getVehicle().getId());
    }
}
