package com.solbevex.service.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.activities.DialogLocationActivity;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.helper.Gdata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class LocationServiceTest extends AppTestCase {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private ShadowApplication mApp;
    private LocationManager mLocationManager;

    @Before
    @After
    public void noPosition() {
        Gdata.gpsLat = Gdata.gpsLong = -1;
    }

    @Before
    public void loggedIn() {
        mApp = shadowOf(RuntimeEnvironment.getApplication());
        mLocationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        login("worker", "worker123");
    }

    /** Runs the service the app started, and gives the device a position. */
    private void runServiceAndFindPosition() {
        Intent service = mApp.getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(24.71);
        position.setLongitude(46.67);
        shadowOf(mLocationManager).simulateLocation(position);
        idle();
    }

    @Test
    public void allowedLocationRunsTheServiceThatKeepsThePosition() {
        start(MainActivity.class);
        mApp.grantPermissions(LOCATION);
        // the system answers the app's request (LocationPermission's code 901): allowed
        top().onRequestPermissionsResult(901, LOCATION, new int[]{0, 0});
        runServiceAndFindPosition();
        assertEquals(24.71, Gdata.gpsLat, 0);
        assertEquals(46.67, Gdata.gpsLong, 0);
    }

    @Test
    public void withLocationOffTheAppWaitsForAPosition() {
        mApp.grantPermissions(LOCATION);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(MainActivity.class);
        waitForScreen(DialogLocationActivity.class);
        waitForText("Location (GPS or network) is off");
        // the user turns location on in the settings and comes back
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screens.getLast().pause().resume();
        waitForText("Finding your location…");
        runServiceAndFindPosition();
        waitForScreen(MainActivity.class);
    }
}
