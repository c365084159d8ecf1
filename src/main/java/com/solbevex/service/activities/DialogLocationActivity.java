/*
 * Keeps the user on this screen until location permission is granted and a GPS fix is known; back
 * is disabled. After permission is granted it starts LocationService and a one-second poll
 * (mRunnable, scheduled by runHandler). The poll finishes the screen once Gdata.gpsLat and
 * Gdata.gpsLong are both not -1, first setting Gdata.LOCATION_RESULT if the "apiCheck" extra is
 * true. If GPS is off, the poll stops and the button offers location settings; onResume restarts
 * polling when GPS is on. LoginSession.dialogLocationVisible is true from onResume until
 * onDestroy.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.LocationPermission;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.services.LocationService;

public class DialogLocationActivity extends BaseActivity {

    private TextView mTvMessage, mTvOpenSettings, mTvTimer;
    private ProgressBar mProgress;
    /**
     * Raised on each tick while GPS is on and reset to 1 by hideProgress.
     */
    private int mCount = 1;
    private boolean mApiCheck = false;

    /**
     * Created during field initialisation and tied to that thread's looper; onDestroy removes
     * pending posts so the poll does not fire after the screen is gone.
     */
    private final Handler mHandler = new Handler();
    private LocationPermission mLocationPermission;
    /**
     * Starts true, so the button opens location settings until a permission callback says
     * otherwise; when false, runHandler shows the permission prompt instead of polling.
     */
    private boolean mPermissionSuccess = true;

    // Polls every second until a GPS position is known
    private final Runnable mRunnable = () -> {
        // With GPS off the poll is not rescheduled; onResume starts it again.
        if (Utils.isGPSAvailable(DialogLocationActivity.this)) {
            mCount++;
            showProgress();
            // -1 marks an unknown coordinate, and both must be known before finishing.
            if (Gdata.gpsLat != -1 && Gdata.gpsLong != -1) {
                if (mApiCheck)
                    setResult(Gdata.LOCATION_RESULT);
                finish();
            } else {
                runHandler();
            }
        } else {
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        Utils.setWindowLayout(this, 1.0, 1.0);

        mApiCheck = getIntent().getBooleanExtra("apiCheck", false);

        initView();

        this.mLocationPermission = new LocationPermission(this);

        requestPermissions();
    }

    private void initView() {
        mTvMessage = findViewById(R.id.tvMessage);
        mTvOpenSettings = findViewById(R.id.tvOpenSettings);
        mProgress = findViewById(R.id.pbLocation);
        mTvTimer = findViewById(R.id.tvTimer);

        // The same button either opens location settings or asks for permission again, depending
        // on the last permission result.
        mTvOpenSettings.setOnClickListener(view -> {
            if (mPermissionSuccess) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                requestPermissions();
            }
        });
    }

    private void runHandler() {
        if (mPermissionSuccess) {
            // Makes sure LocationService is running before each scheduled tick.
            if (!Utils.isMyServiceRunning(this, LocationService.class)) {
                Utils.startService(this, new Intent(this, LocationService.class));
            }
            mHandler.postDelayed(mRunnable, 1000);
        } else {
            showAllowPermission();
        }
    }

    private void requestPermissions() {
        mLocationPermission.requestPermissions(new LocationPermission.OnLocationPermissionListener() {
            @Override
            public void onPermissionSuccess() {
                Utils.startService(DialogLocationActivity.this, new Intent(DialogLocationActivity.this, LocationService.class));

                mPermissionSuccess = true;
                runHandler();
                // Fills Gdata from the last known location, which can let the poll finish on its
                // first tick.
                displayGoogleLocation();
            }

            @Override
            public void onPermissionFailed(boolean permissionGranted) {
                // A false value makes the runHandler call below show the permission prompt; the
                // service is stopped either way.
                mPermissionSuccess = permissionGranted;
                stopService(new Intent(DialogLocationActivity.this, LocationService.class));

                runHandler();
            }
        });
    }

    private void showAllowPermission() {
        mProgress.setVisibility(View.INVISIBLE);
        mTvOpenSettings.setVisibility(View.VISIBLE);
        mTvMessage.setText(getString(R.string.must_approve_permission));
        mTvOpenSettings.setText(getString(R.string.permission));
    }

    private void displayGoogleLocation() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Without Play services no last known location is read here and only the result code is
        // logged.
        if (result == ConnectionResult.SUCCESS) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    Gdata.gpsLat = location.getLatitude();
                    Gdata.gpsLong = location.getLongitude();
                    Logging.log("Current Location Google Lat: " + Gdata.gpsLat + " - Long: " + Gdata.gpsLong);
                }
            });
        } else {
            Logging.log("Current Location Google not support => " + result);
        }
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mTvOpenSettings.setVisibility(View.INVISIBLE);
        mTvMessage.setText(getString(R.string.wait_for_location));
        mTvTimer.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgress.setVisibility(View.INVISIBLE);
        mTvOpenSettings.setVisibility(View.VISIBLE);
        mTvMessage.setText(getString(R.string.gps_network_not_enabled));
        mTvOpenSettings.setText(getString(R.string.open_location_settings));
        mTvTimer.setVisibility(View.INVISIBLE);
        mCount = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginSession.dialogLocationVisible = true;
        // Polling restarts only when GPS is on, for example after the user returns from location
        // settings.
        if (Utils.isGPSAvailable(this))
            runHandler();
    }

    @Override
    protected void onDestroy() {
        LoginSession.dialogLocationVisible = false;
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is disabled while waiting for a location
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded to LocationPermission so the listener given in requestPermissions can receive
        // the outcome.
        mLocationPermission.onRequestPermissions(requestCode, grantResults, true);

    }

}
