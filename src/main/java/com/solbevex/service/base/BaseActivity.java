/*
 * Base activity that prepares the printer, wraps the context, watches for screenshots and can
 * report errors to the server. onCreate first records whether a Sunmi printer was found and then
 * sends an init command to either the Bluetooth printer or the Sunmi helper. Screenshot detection
 * runs only between onStart and onStop, and each captured screenshot opens CaptureImageActivity
 * with its file path. addErrorMessage posts a complaint tagged with the stored vehicle id and
 * ignores the result.
 */
package com.solbevex.service.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solbevex.service.ServiceApp;
import com.solbevex.service.activities.CaptureImageActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.ComplaintRequest;
import com.solbevex.service.helper.MyContextWrapper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScreenshotDetectionDelegate;
import com.solbevex.service.models.Vehicle;
import com.solbevex.service.sunmi.BluetoothUtil;
import com.solbevex.service.sunmi.ESCUtil;
import com.solbevex.service.sunmi.SunmiPrintHelper;

public class BaseActivity extends AppCompatActivity implements ScreenshotDetectionDelegate.ScreenshotDetectionListener {


    /**
     * Created with the activity as both context and listener, so onScreenCaptured below receives
     * its events.
     */
    private final ScreenshotDetectionDelegate screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSunmiPrinter();
        initPrinterStyle();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity built on this class gets its resources through MyContextWrapper.
        super.attachBaseContext(new MyContextWrapper(newBase));
    }

    private void initPrinterStyle()
    {
        // A Bluetooth printer gets the raw init bytes from ESCUtil; otherwise the Sunmi helper
        // initialises its printer.
        if (BluetoothUtil.isBlueToothPrinter) {
            BluetoothUtil.sendData(ESCUtil.init_printer());
        }
        else {
            SunmiPrintHelper.getInstance().initPrinter();
        }
    }

    /**
     * The checking state leaves the app flag unchanged; any state other than the three compared
     * calls initSunmiPrinterService.
     */
    private void isSunmiPrinter() {
        if(SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.NoSunmiPrinter){
            ServiceApp.app.setSunmiPrintSDK(false);
        } else if (SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.CheckSunmiPrinter){
            // still checking, nothing to do yet
        } else if (SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.FoundSunmiPrinter){
            ServiceApp.app.setSunmiPrintSDK(true);
        } else {
            SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
        }
    }


    private String vehicleId() {
        Vehicle vehicle = Preferences.getInstance().getVehicle();
        // Concatenating with an empty string turns the id into text; null when no vehicle is
        // stored.
        return vehicle != null ? "" + vehicle.getId() : null;
    }

    public void addErrorMessage(String subject, String message) {
        // Both callbacks are empty, so a failed report is neither retried nor shown.
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().sendErrorMessage(new ComplaintRequest(subject, message, vehicleId())), new OnCallApiListener<String>() {
            @Override
            public void onSuccess(String data, String message) {

            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {

            }
        });
    }

    @Override
    public void onScreenCaptured(String path) {
        startActivity(new Intent(this, CaptureImageActivity.class).putExtra("path", path));
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        screenshotDetectionDelegate.startScreenshotDetection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenshotDetectionDelegate.stopScreenshotDetection();
    }
}
