/*
 * Checks that a logged-in worker's app follows the device position through Robolectric's shadow
 * LocationManager. With location allowed, a fix reaches Gdata. With both providers off, the app
 * shows DialogLocationActivity until a provider is turned on and a fix arrives.
 */
package com.solbevex.service.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.activities.DialogLocationActivity;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.helper.Gdata;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationServiceTest extends AppTestCase {

    private ShadowLocationManager mLocation;

    @Before
    public void loggedIn() {
        // Taken before login so each test can switch providers or send fixes on the application's
        // LocationManager.
        mLocation = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        login("worker", "worker123");
    }

    @Test
    public void allowedLocationRunsTheServiceThatKeepsThePosition() {
        start(MainActivity.class);
        locationFix(24.71, 46.67);
        // A delta of 0 requires the exact coordinates of the fix.
        assertEquals(24.71, Gdata.gpsLat, 0);
        assertEquals(46.67, Gdata.gpsLong, 0);
    }

    @Test
    public void withLocationOffTheAppWaitsForAPosition() {
        // Both GPS and network must be off for the off message to be expected.
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start(MainActivity.class);
        waitForScreen(DialogLocationActivity.class);
        waitForText("Location (GPS or network) is off");
        // the user turns location on in the settings and comes back
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming the front screen stands for returning from the settings; the test
        // expects the dialog to notice the enabled provider then.
        screens.getLast().pause().resume();
        waitForText("Finding your location…");
        locationFix(24.71, 46.67);
        waitForScreen(MainActivity.class);
    }
}
