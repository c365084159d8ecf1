/*
 * Checks the car-model dialog that opens after the card property is set: its spinner holds three
 * models, OK stays invisible until a choice is made, and the chosen model loads the vehicle and
 * closes the dialog.
 */
package com.solbevex.service.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.fragments.ProductsParentFragment;
import com.solbevex.service.helper.Preferences;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;

public class CarModelDialogTest extends AppTestCase {

    @Test
    public void chosenModelIsLookedUp() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        System.setProperty(ReadCardOptV2.CARD_PROPERTY, "045FB2DA586482");
        waitForText("Choose the car model");
        Spinner models = view(R.id.spCarModels);
        assertEquals(3, models.getCount());
        assertEquals(View.INVISIBLE, view(R.id.btnOk).getVisibility());
        // Index 2 is the Sonata entry; idle lets the spinner's selection run before OK is clicked.
        models.setSelection(2);
        idle();
        click(R.id.btnOk);
        waitFor(() -> section() instanceof ProductsParentFragment);
        assertEquals("Sonata", Preferences.getInstance().getVehicle().getCar_model());
        // findFragmentByTag returns null once the dialog has been dismissed after the lookup.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("CarModelDialog"));
    }
}
