package com.solbevex.service.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h800dp")
public class ProductsParentFragmentTest extends AppTestCase {

    @Test
    public void theCategoriesAndTheSearchNarrowTheListUnderThePlateCard() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        assertTrue(screenText().contains("Toyota\nCamry\nBalance\n1500.0\nSAR\n"));

        tap("Battery");
        waitForText("Battery 45Ah");
        assertFalse(screenText().contains("Engine oil"));

        click(R.id.tvSearchView);
        type(R.id.etSearch, "60a");
        search(R.id.etSearch);
        // the old list goes at once, the found one comes with the server's answer
        waitFor(() -> !screenText().contains("Battery 45Ah") && screenText().contains("Battery 60Ah"));

        // the filters go, the whole list comes back
        tap("Battery");
        click(R.id.ivClose);
        waitForText("Engine oil 5W-30");
    }
}
