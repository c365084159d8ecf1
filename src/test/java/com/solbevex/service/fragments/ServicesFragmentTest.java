/*
 * Checks the services tab for a vehicle found by plate: a tapped service goes into the cart, and a
 * service that cannot share the cart with oil is refused.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h800dp")
public class ServicesFragmentTest extends AppTestCase {

    @Test
    public void theServicesTabListsTheVehiclesServicesUnderTheCartRules() {
        login("worker", "worker123");
        vehicleByPlate("ABC 1234");
        waitForText("Engine oil 5W-30");
        tap("Services");
        waitForText("Car wash");
        tap("Oil change labour");
        assertEquals(201, Preferences.getInstance().getCart().getProducts().get(0).getId());

        tap("Battery check");
        // Oil change labour, id 201, counts as oil under the cart rules, so Battery check is
        // refused and the cart keeps its one line.
        waitForText("The cart holds oil, which cannot go with this product");
        assertEquals(1, Preferences.getInstance().getCart().getProducts().size());
    }
}
