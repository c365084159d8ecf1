/*
 * Each start command posts a low-importance notification and makes the service a foreground one.
 * On the first start only, it asks LocationPermission for updates that copy each non-null fix into
 * Gdata.gpsLat and Gdata.gpsLong. onDestroy stops those updates, and binding is refused.
 */
package com.solbevex.service.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.LocationPermission;

/**
 * Foreground service that keeps the device's position in Gdata.gpsLat / gpsLong while the app
 * needs it.
 */
public class LocationService extends Service {

    private LocationPermission mLocationPermission;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android 8.0, so the channel is created there and
        // skipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    Gdata.notificationChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, Gdata.notificationChannelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.location_service_running))
                .setSmallIcon(R.drawable.ic_launcher)
                .build();
        startForeground(1, notification);
        // Stops a second listener from being registered when the service is started again. The
        // notification and startForeground still run on every start.
        if (mLocationPermission == null) {
            mLocationPermission = new LocationPermission(this);
            mLocationPermission.findLocation((latLng, isProviderEnabled) -> {
                // A null fix leaves the last stored coordinates in place.
                if (latLng != null) {
                    Gdata.gpsLat = latLng.latitude;
                    Gdata.gpsLong = latLng.longitude;
                }
            });
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The field is still null if no start command ever ran, hence the check.
        if (mLocationPermission != null) mLocationPermission.removeUpdates();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
