/*
 * Checks how Utils.queryParams turns each form of MapValue into query keys, and that
 * Utils.isValidEmail judges an address by its form.
 */
package com.solbevex.service.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbevex.service.models.MapValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void queryParamsSendsOnlyWhatIsSetAndTheServiceById() {
        // The service form: vehicle 7 and category 5 are sent, has_group is false, lang is en, and
        // no page key is added.
        Map<String, String> service = Utils.queryParams(new MapValue(7, "5", false));
        assertEquals("5", service.get("services_category_id"));
        assertEquals("false", service.get("has_group"));
        assertEquals("7", service.get("vehicle_id"));
        assertEquals("en", service.get("lang"));
        assertFalse(service.containsKey("page"));

        // The search form: category 0 is left out, has_group becomes true, and each group goes in
        // under an indexed belongs_to key, tire at index 1.
        Map<String, String> search = Utils.queryParams(new MapValue(7, "0", "oil", Arrays.asList("oil", "tire"), 2));
        assertEquals("true", search.get("has_group"));
        assertEquals("oil", search.get("name"));
        assertEquals("2", search.get("page"));
        assertEquals("tire", search.get("belongs_to[1]"));
        assertFalse(search.containsKey("services_category_id"));

        // The product form sends product_id 109 and none of the vehicle, group or name keys.
        Map<String, String> battery = Utils.queryParams(new MapValue(109, "", 1));
        assertEquals("109", battery.get("product_id"));
        assertFalse(battery.containsKey("vehicle_id") || battery.containsKey("has_group") || battery.containsKey("name"));
    }

    @Test
    public void anEmailIsValidByItsForm() {
        assertTrue(Utils.isValidEmail("sam.lee@garage.sa"));
        // An address with no dot in the part after the at sign fails.
        assertFalse(Utils.isValidEmail("sam.lee@garage"));
    }
}
