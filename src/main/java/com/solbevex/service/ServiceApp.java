/*
 * Sets up process-wide state once in onCreate, in a fixed order: the static app reference, the two
 * preference stores, device info, Firebase, Datadog and finally the card reader. Other code
 * reaches this instance through the static app field and reads the card reader and the event
 * listener from it. Datadog takes its environment from Preferences, so Preferences has to be
 * initialised before dataDogInit runs.
 */
package com.solbevex.service;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.datadog.android.Datadog;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.privacy.TrackingConsent;
import com.google.firebase.FirebaseApp;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.SharedPreferencesManager;
import com.solbevex.service.helper.Utils;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

/**
 * The application: prepares the stored settings, the request headers, Firebase, Datadog and
 * the card reader before any screen starts.
 */
public class ServiceApp extends Application {

    /**
     * Set in onCreate and null before it, so static helpers that read it, such as AESUtil, must
     * not run before the application is created.
     */
    public static ServiceApp app;

    /**
     * The card reader of the payment SDK, or null when the device has none.
     */
    public ReadCardOptV2 readCardOptV2;
    private boolean mSunmiPrintSDK;
    /**
     * Starts as a no-op, so getEventCallBack returns a usable listener until someone replaces it.
     */
    private OnEventSubscribeListener mEventCallBack = message -> {
    };

    public interface OnEventSubscribeListener {
        void onSubscribe(String message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Must come before dataDogInit, which reads the environment from Preferences.
        Preferences.getInstance().init(this);
        SharedPreferencesManager.getInstance().init(this);
        Utils.getDeviceInfo(this);
        FirebaseApp.initializeApp(this);
        dataDogInit();
        // Done last; until it returns, isConnectPaySDK reports false.
        readCardOptV2 = ReadCardOptV2.connect(this);
    }

    public boolean isHMSAvailable(Context context) {
        try {
            // Only whether the package is installed matters; NameNotFoundException means it is
            // absent, which gives false.
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void dataDogInit() {
        // Consent is passed as granted, so tracking starts without a separate consent step.
        Datadog.initialize(this, new Configuration.Builder(getString(R.string.datadog_client_token),
                Preferences.getInstance().getENV(), "", null).build(), TrackingConsent.GRANTED);
    }

    public boolean isConnectPaySDK() {
        return readCardOptV2 != null;
    }

    public void setSunmiPrintSDK(boolean sunmiPrintSDK) {
        mSunmiPrintSDK = sunmiPrintSDK;
    }

    public void setOnEventSubscribeListener(OnEventSubscribeListener listener) {
        mEventCallBack = listener;
    }

    public OnEventSubscribeListener getEventCallBack() {
        return mEventCallBack;
    }
}
