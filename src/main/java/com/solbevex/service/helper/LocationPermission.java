/*
 * Asks for fine and coarse location permission, checks that the GPS or network provider is on, and
 * then streams position fixes to a caller. requestPermissions stores the listener that
 * onRequestPermissions and checkIfGPSEnable later call, so it must run first. When permission is
 * missing, the outcome arrives only after the host forwards the system result. findLocation
 * registers one LocationListener per enabled provider in a shared list, and removeUpdates
 * unregisters all of them. getContext serves whichever constructor argument was given, and the
 * permission prompt itself needs the Activity constructor.
 */
package com.solbevex.service.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.solbevex.service.R;
import com.solbevex.service.activities.DialogLocationActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationPermission {

    /**
     * onPermissionFailed(true) means permission is held but both providers are off and
     * onRequestPermissions was given showGpsDialog true; onPermissionFailed(false) means a
     * permission was refused.
     */
    public interface OnLocationPermissionListener{
        void onPermissionSuccess();
        void onPermissionFailed(boolean permissionGranted);
    }
    /**
     * isProviderEnabled reflects whether GPS or network was on when findLocation ran, not when the
     * fix arrived; a missing fine permission gives a null latLng with false.
     */
    public interface OnLocationListener{
        void onLocation(LatLng latLng, boolean isProviderEnabled);
    }

    private Activity mActivity = null;
    private Context mContext = null;
    /**
     * onRequestPermissions ignores results carrying any other request code.
     */
    private final int REQUEST_PICK_LOCATION = 901;
    private LocationManager mLocationManager;
    private OnLocationPermissionListener mPermissionListener;
    /**
     * Grows by one listener per enabled provider on each findLocation call; removeUpdates walks
     * the whole list.
     */
    private final List<LocationListener> mLocationListener = new ArrayList<>();

    public LocationPermission(Activity activity){
        mActivity = activity;
    }
    public LocationPermission(Context context){
        mContext = context;
    }

    public void requestPermissions(OnLocationPermissionListener listener){
        mPermissionListener = listener;
        // With permission held and a provider on, success is reported at once; with both providers
        // off the dialog activity is started and the listener is not called here.
        if(checkLocationPermission()){ // permission granted
            if(checkIfGPSEnable(true)){ // gps enabled
                mPermissionListener.onPermissionSuccess();
            }
        }else{ // permission not granted
            // Both permissions go in one request, so a single result comes back under
            // REQUEST_PICK_LOCATION; mActivity must be non-null on this path.
            ActivityCompat.requestPermissions(mActivity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_PICK_LOCATION);
        }
    }

    /**
     * The host's onRequestPermissionsResult must forward to this. Only grantResults[0] is read,
     * and both permissions are then checked again. With showGpsDialog false and both providers off,
     * the listener gets only onPermissionSuccess (from checkIfGPSEnable).
     */
    public void onRequestPermissions(int requestCode, int[] grantResults, boolean showGpsDialog){
        if(requestCode == REQUEST_PICK_LOCATION){
            if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(checkLocationPermission()){ // permission granted
                    if(checkIfGPSEnable(showGpsDialog)){ // gps enabled
                        mPermissionListener.onPermissionSuccess();
                    }else if(showGpsDialog){
                        mPermissionListener.onPermissionFailed(true);
                    }
                }else{ // permission not granted
                    mPermissionListener.onPermissionFailed(false);
                }
            }else{
               // An empty grantResults array, as for an interrupted request, is treated the same
               // as a denial.
               mPermissionListener.onPermissionFailed(false);
            }
        }
    }

    /**
     * Both permissions must be granted; fine alone or coarse alone gives false.
     */
    private Boolean checkLocationPermission(){
        return ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when either provider is on. Example: GPS off and network on gives true and
     * starts no dialog.
     */
    private boolean checkIfGPSEnable(boolean showDialog){
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            if(showDialog){ // gps not enabled visible
                // No dialog activity is started while LoginSession.dialogLocationVisible is true.
                if(!LoginSession.dialogLocationVisible)
                 getContext().startActivity(new Intent(getContext(), DialogLocationActivity.class));
            }else{
                mPermissionListener.onPermissionSuccess();
            }
            return false;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public void findLocation(OnLocationListener onLocationListener){
        // A one-element array lets the anonymous listeners store each fix, which is also handed
        // straight to the caller.
        final LatLng[] latLng = new LatLng[1];
        // Only fine permission is checked here, unlike checkLocationPermission, which needs both.
        if(ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; when it is empty, no listener is
            // registered and the caller is never called.
            final List<String> providers = mLocationManager.getProviders(true);
            // Captured once, so every fix carries the provider state from registration time.
            final boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            for (int i=0; i < providers.size(); i++){
                // Each provider gets its own listener, registered with a 3000 ms minimum interval
                // and 0 m minimum distance, so fixes from several providers can interleave.
                mLocationListener.add(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if(location != null){
                            latLng[0] = new LatLng(location.getLatitude(), location.getLongitude());
                            onLocationListener.onLocation(latLng[0], gpsEnabled || networkEnabled);
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // Shows a toast whenever one of the registered providers is switched off.
                        Logging.toast(getContext(),R.string.gps_network_not_enabled);
                    }
                });
                // register the listener just added
                mLocationManager.requestLocationUpdates(providers.get(i), 3000, 0, mLocationListener.get(mLocationListener.size() - 1));
            }
        }else{
            // Without fine permission the caller is answered synchronously with a null position.
            onLocationListener.onLocation(null, false);
        }
    }

    /**
     * Does nothing until findLocation has obtained the LocationManager.
     */
    public void removeUpdates(){
        if(mLocationManager != null){
            for (LocationListener listener: mLocationListener){
                mLocationManager.removeUpdates(listener);
            }
        }
    }

    private Context getContext(){
        if(mActivity != null) return mActivity;
        return mContext;
    }
}
