/*
 * Keeps the login state in static fields mirrored from the private preference file loginData.
 * saveToken writes the server's Register fields and then reloads them. getToken copies the stored
 * values into the statics and sets Gdata.Authorization to a bearer header. clearData and
 * clearDataCache wipe both the default preferences and loginData and reset the Preferences token.
 * clearData then opens LoginActivity and closes the task's activities, while clearDataCache also
 * deletes cached files and images and finishes only the caller.
 */
package com.solbevex.service.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solbevex.service.activities.LoginActivity;
import com.solbevex.service.models.Register;
import com.solbevex.service.models.Vehicle;

public class LoginSession {
    public static final String LOGIN_FILE = "loginData";
    private static final String TOKEN = "TOKEN";
    private static final String IS_LOGIN_KEY = "is_login";
    /**
     * Handle to loginData, reassigned by every method that touches it.
     */
    public static SharedPreferences loginFile;
    /**
     * Filled by getToken; Gdata.Authorization is built from it.
     */
    public static String tokenUser = "";
    public static String userName = "";
    public static String expirateion_date= "";
    public static String langSaved = "";
    /**
     * Checked by LocationPermission before it starts DialogLocationActivity.
     */
    public static boolean dialogLocationVisible;

    private static final String STOP_POINTS = "stop_points";

    private static final String STOP_QRCode = "stop_qrcode";
    private static final String ENABLE_POINTS_BY = "enable_points_by";
    public static String stop_qrcode = "";

    public static String stop_points = "";

    public static String enable_points_by = "";



    private static final String EXPIrateIOnDATE = "expirateion_date";

    public static void saveToken(Activity activity, Register register) {
        loginFile = activity.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginFile.edit();
        editor.putString(TOKEN, register.getToken());
        editor.putString(STOP_QRCode, register.getStop_qrcode());
        editor.putString(STOP_POINTS, register.getStop_points());
        editor.putString(ENABLE_POINTS_BY, register.getEnable_points_by());
        // Stored as text through String.valueOf, whatever type the getter returns.
        editor.putString(EXPIrateIOnDATE, String.valueOf(register.getExpirateion_date()));
        editor.putBoolean(IS_LOGIN_KEY, true);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // the getToken call below already sees the new values.
        editor.apply();
        getToken(activity);
    }

    public static void getToken(Activity activity) {
        loginFile = activity.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE);
        tokenUser = loginFile.getString(TOKEN, "");
        userName = loginFile.getString(LoginSession.USERNAME, "");
        stop_qrcode = loginFile.getString(STOP_QRCode, "");
        stop_points = loginFile.getString(STOP_POINTS, "");
        enable_points_by = loginFile.getString(ENABLE_POINTS_BY, "");
        expirateion_date = loginFile.getString(EXPIrateIOnDATE, "");
        // Falls back to the language held in Preferences when loginData has none.
        langSaved = loginFile.getString(LANG, Preferences.getInstance().getLanguage());
        Gdata.Authorization = "Bearer " +tokenUser;
    }

    private static final String USERNAME = "user_name";
    private static final String LANG = "lang";
    private static Vehicle vehicle;

    public static void clearData(Activity activity){
        // clear Preference
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

        // loginData is a separate file from the default preferences, so it has to be cleared on
        // its own.
        loginFile = activity.getSharedPreferences(LoginSession.LOGIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginFile.edit();
        editor1.clear();
        editor1.apply();

        Preferences.getInstance().saveToken("");
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so Back does not lead to a screen from the old session.
        activity.finishAffinity();
    }

    public static void clearDataCache(Activity activity){
        // clear Preference
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

        Preferences.getInstance().saveToken("");

        loginFile = activity.getSharedPreferences(LoginSession.LOGIN_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginFile.edit();
        editor1.clear();
        editor1.apply();

        // Beyond what clearData does, this also removes cached files and images, and it only
        // finishes the calling activity without opening LoginActivity.
        Utils.deleteCache(activity);
        Utils.deleteImages(activity);

        activity.finish();
    }
}
