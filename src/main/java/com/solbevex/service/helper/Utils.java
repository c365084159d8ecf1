/*
 * Groups static helpers for an Android app: checking email text, network, GPS and running
 * services; sizing dialog and activity windows; switching password visibility and the soft
 * keyboard; reformatting date strings and numeric text; deleting cached and picture files;
 * building request query maps; and recording device identity. The class keeps no state of its own,
 * but queryParams, getCurrency and getDeviceInfo read or write the Preferences singleton. Some
 * helpers chain: doubleToString goes through anyToString into getLiter2decimal, the getRound
 * methods go through round, both delete methods recurse through deleteDir, and getDeviceInfo
 * relies on getDeviceId and capitalize.
 */
package com.solbevex.service.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solbevex.service.R;
import com.solbevex.service.fragments.NFCParentFragment;
import com.solbevex.service.fragments.OrdersFragment;
import com.solbevex.service.fragments.ProductsParentFragment;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.SubService;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

    public static boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        return p.matcher(email).matches();
    }

    //check internet connection
    public static boolean checkInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // On API 29 and above the active network's capabilities are checked by transport:
            // cellular or Wi-Fi gives true, and otherwise Ethernet decides. If there is no active
            // network the capabilities are null, and control falls through to the final false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else {
                        // for check ethernet connection
                        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                }
            } else {
                // Older releases use the legacy NetworkInfo path instead, and log the outcome. Any
                // exception from that path is logged and treated as no connection.
                try {
                    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                        Logging.log("update_status : Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Logging.log("update_status : " + e.getMessage());
                }
                Logging.log("update_status : Network is available : FALSE ");
            }
        }
        return false;
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's context is used to reach the input manager; the keyboard is toggled with
        // a forced show rather than being tied to this particular view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Sizes the dialog to 85 percent of the screen width, with its height wrapping the content,
     * and centers it. On a 1080-pixel-wide screen the width becomes 918 pixels.
     */
    public static void setWindowLayoutForDialog(Dialog dialog) {
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null){
                DisplayMetrics displayMetrics = dialog.getContext().getResources().getDisplayMetrics();
                int width = (int)(displayMetrics.widthPixels * 0.85);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Same as the fixed-width variant, but the fraction of screen width is passed in. For example,
     * 0.9 on 1080 pixels gives 972, and the cast to int drops any fractional pixel.
     */
    public static void setWindowLayoutForDialog(Dialog dialog, double percentage) {
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null){
                DisplayMetrics displayMetrics = dialog.getContext().getResources().getDisplayMetrics();
                int width = (int)(displayMetrics.widthPixels * percentage);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    public static boolean isGPSAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Both arguments are fractions of the screen size, not pixel counts. For example, 0.8 and 0.5
     * on a 1080×1920 screen give a 864×960 window, centered.
     */
    public static void setWindowLayout(Activity activity, double width, double height) {
        Window window = activity.getWindow();
        if(window != null){
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int myWidth = (int)(displayMetrics.widthPixels * width);
            int myHeight = (int)(displayMetrics.heightPixels * height);
            window.setLayout(myWidth, myHeight);
            window.setGravity(Gravity.CENTER);
        }
    }

    //check if service is running
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the current moment as year-month-day plus a two-digit 24-hour hour. The time zone is
     * fixed to UTC, so the result does not depend on the device's zone.
     */
    public static String getDateWithHour() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * Expects the form "yyyy-MM-dd HH:mm:ss" and keeps only the date part. Parsing and formatting
     * both use the default time zone, so the day is not shifted. Text that fails to parse is
     * returned unchanged.
     */
    public static String getDate(String originalDate) {
        SimpleDateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date myDate = baseFormat.parse(originalDate);
            if(myDate != null) {
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                return newFormat.format(myDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return originalDate;
    }
    /**
     * Works like getDate but keeps only the hour and minute, as "HH:mm". Text that does not parse
     * is returned as it was given.
     */
    public static String getTime(String originalDate) {
        SimpleDateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date myDate = baseFormat.parse(originalDate);
            if(myDate != null) {
                SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                return newFormat.format(myDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return originalDate;
    }

    /**
     * Nothing is started unless Gdata.LOCATION_REQUIRE is true. When it is, the service is
     * launched as a foreground service, and any exception the platform raises is printed and
     * swallowed.
     */
    public static void startService(Context context, Intent intent) {
        if (Gdata.LOCATION_REQUIRE) {
            try {
                ContextCompat.startForegroundService(context, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a fixed path under the external storage root and deletes only the direct entries of
     * that folder. A subfolder that still holds files is not removed, because File.delete fails on
     * a non-empty directory. The method returns true whatever the individual deletes report.
     */
    public static boolean removeFolderImagesPath() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.solbevex.service/files/Pictures");
        if (directory.isDirectory()) {
            String[] files = directory.list();
            if(files != null) {
                for (String file : files) {
                    new File(directory, file).delete();
                }
            }
        }
        return true;
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteImages(Activity activity) {
        try {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: children go before their parent, and the first failed child stops the
     * walk and returns false. A null or missing path also returns false. The directory itself is
     * deleted last, so deleteCache and deleteImages remove the cache or pictures folder as well as
     * its contents.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * A null transformation shows the text in plain form, while PasswordTransformationMethod masks
     * it. After either switch the selection is set to the text length, so the cursor stays at the
     * end. The button icon is updated to match the new state.
     */
    public static void showPassword(boolean showPassword, EditText editText, ImageButton showPasswordButton) {
        if (showPassword) {
            editText.setTransformationMethod(null);
            editText.setSelection(editText.length());
            showPasswordButton.setImageResource(R.drawable.ic_visibility);
        } else {
            editText.setTransformationMethod(new PasswordTransformationMethod());
            editText.setSelection(editText.length());
            showPasswordButton.setImageResource(R.drawable.ic_visibility_off);
        }
    }

    /**
     * Turns the value into text first, so numeric objects and numeric strings are handled the same
     * way. A null argument becomes the text "null", which fails to parse and is therefore returned
     * as it stands.
     */
    public static String doubleToString(Object obj) {
        String strObj = anyToString(obj);
        return getLiter2decimal(strObj);
    }

    public static String getLiter2decimal(double input){
        try {
            // The English locale makes sure a dot is used as the decimal separator whatever the
            // device language; for example, 3.456 becomes "3.46".
            return String.format(Locale.ENGLISH, "%.2f", input);

        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }

    }

    /**
     * Parses the text and formats it to two decimals. Non-numeric or null input is returned as
     * given rather than turned into zero.
     */
    public static String getLiter2decimal(String input){
        try {
            Double qty = Double.valueOf(input);
            return String.format(Locale.ENGLISH, "%.2f", qty);

        } catch (Exception e) {
            e.printStackTrace();
            return "" + input;
        }

    }

    public static String getLiter1decimal(String input){
        try {
            Double qty = Double.valueOf(input);
            return String.format(Locale.ENGLISH, "%.1f", qty);

        } catch (Exception e) {
            e.printStackTrace();
            return "" + input;
        }

    }

    /**
     * Formats with no decimals, and Formatter rounds half up, so "2.5" gives "3" and "7.49" gives
     * "7".
     */
    public static String getLiter0decimal(String input){
        try {
            Double qty = Double.valueOf(input);
            return String.format(Locale.ENGLISH, "%.0f", qty);

        } catch (Exception e) {
            e.printStackTrace();
            return "" + input;
        }

    }
    /**
     * Snaps the value to a whole or half step through round before formatting. For example, "3.2"
     * becomes 3.5 and prints as "3.5", while "3.62" becomes 4.0 and prints as "4.0".
     */
    public static String getRound1decimal(String input) {
        try {
            double qty = round(Double.parseDouble(input));
            return String.format(Locale.ENGLISH, "%.1f", qty);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + input;
        }
    }
    /**
     * Uses the same whole-or-half snapping as the one-decimal version, but prints two decimals, so
     * "3.2" gives "3.50".
     */
    public static String getRound2decimal(String input) {
        try {
            double qty = round(Double.parseDouble(input));
            return String.format(Locale.ENGLISH, "%.2f", qty);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + input;
        }
    }

    /**
     * First rounds to two decimals, then looks at the hundredths above the whole part. No fraction
     * returns the whole number, more than 50 hundredths goes up to the next whole number, and
     * anything else becomes the half. So 2.0 gives 2, 2.34 gives 2.5, 2.5 stays 2.5 and 2.75 gives
     * 3.0.
     */
    public static double round(double value) {
        double rounded = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", value));
        int whole = (int) rounded;
        double hundredths = (rounded - whole) * 100;

        if (hundredths == 0) {
            return whole;
        } else if (hundredths > 50) {
            return whole + 1.0;
        } else {
            return whole + 0.5;
        }
    }

    /**
     * String.valueOf turns null into "null"; the catch only covers a toString that throws.
     */
    public static String anyToString(Object any) {
        try {
            return String.valueOf(any);
        } catch (Exception e) {
            return "";
        }
    }

    public static double doubleNotNull(Double aDouble) {
        if(aDouble != null) return aDouble;
        return 0.0;
    }

    /**
     * Adds only the filters that are set; zero ids, an empty search and page 0 are left out. When
     * hasGroup is null neither group key is sent. When it is false, both services_category_id and
     * has_group=false are sent, and when it is true only has_group=true is sent. Each belongs_to
     * entry gets an indexed key such as belongs_to[0], and lang is always added.
     */
    public static Map<String, String> queryParams(MapValue queryValues) {
        Map<String, String> params = new HashMap<>();
        if(queryValues.getVehicleId() != 0) params.put("vehicle_id", "" + queryValues.getVehicleId());
        if(queryValues.getProductId() != 0) params.put("product_id", "" + queryValues.getProductId());
        if(queryValues.isHasGroup() != null && !queryValues.isHasGroup()) params.put("services_category_id", "" + queryValues.getServiceId());
        if(queryValues.isHasGroup() != null) params.put("has_group", "" + queryValues.isHasGroup());
        if(!queryValues.getSearchValue().isEmpty()) params.put("name", "" + queryValues.getSearchValue());
        if(queryValues.getPage() != 0) params.put("page", "" + queryValues.getPage());
        if(!queryValues.getBelongsTo().isEmpty()) {
            for (int i = 0; i < queryValues.getBelongsTo().size(); i++) {
                params.put("belongs_to[" + i + "]", queryValues.getBelongsTo().get(i));
            }
        }
        params.put("lang", Preferences.getInstance().getLanguage());
        return params;
    }

    public static String getCurrency(Context context) {
        // Maps the stored country code to a currency string resource, and any code not listed
        // falls back to the default resource.
        switch (Preferences.getInstance().getCountryCode()) {
            case "th":
                return context.getString(R.string.thb);
            case "ng":
                return context.getString(R.string.naira);
            case "eg":
                return context.getString(R.string.le);
            default:
                return context.getString(R.string.sar);
        }
    }

    /**
     * From Android 12 on, the mutability flag is returned, because PendingIntents there must
     * declare it. Older releases get FLAG_ONE_SHOT instead.
     */
    public static int notificationFlag() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return PendingIntent.FLAG_MUTABLE;
        else  return PendingIntent.FLAG_ONE_SHOT;
    }

    /**
     * SubService values are logged by price and isPlus flag, and all other values through their
     * string form.
     */
    public static void printMap(Map<String, Object> params) {
        params.forEach((k, v) -> {
            if (v instanceof SubService) {
                SubService value = (SubService) v;
                Logging.log("Key: " + k + " - Value: "+ value.getPrice() + " - isPlus: "+ value.isPlus());
            } else {
                Logging.log("Key: " + k + " - Value: "+ v);
            }
        });
    }

    /**
     * Looks up an R.string field whose name equals the given text and returns its resource id. If
     * no field has that name, the exception is printed and -1 is returned.
     */
    public static int getResId(String productId) {
        try {
            Field idField = R.string.class.getDeclaredField(productId);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns true when any visible child fragment is a ProductsParentFragment or an
     * NFCParentFragment. An exception while scanning is printed and yields false.
     */
    public static boolean showHomeFragmentVisible(FragmentManager childFragmentManager) {
        try {
            List<Fragment> fragments = childFragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && ((fragment instanceof ProductsParentFragment) || (fragment instanceof NFCParentFragment))) {
                    return true;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean showOrdersFragmentVisible(FragmentManager childFragmentManager) {
        try {
            List<Fragment> fragments = childFragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                // only the first visible fragment decides
                if (fragment != null && fragment.isVisible()) {
                    return fragment instanceof OrdersFragment;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static void directionFromCurrentMap(Context context, String lat, String lon) {
        // Builds a map search URL whose query is "lat,lon" and opens it with ACTION_VIEW, so any
        // app able to handle that URL can show the location.
        Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + lat + "," + lon);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        context.startActivity(mapIntent);
    }

    public static void getDeviceInfo(Context context) {
        // These literals are only fallbacks, used when the package lookup below fails.
        String versionName = "2.2.4";
        String versionCode = "27";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode+"";
            Preferences.getInstance().saveVersionName(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logging.printStackTrace(e);
        }

        String brand = "Unknown";
        String model = "Unknown";
        String deviceId = "NotFound";
        try {
            // The device id, brand and model are read inside one try, so a failure part way
            // through leaves the remaining values at their "Unknown" or "NotFound" defaults.
            deviceId = Utils.getDeviceId(context);
            brand = Build.MANUFACTURER;
            model = Build.MODEL;
            Preferences.getInstance().saveDeviceId(deviceId);
        } catch (Exception ex) {
            Logging.printStackTrace(ex);
        }
        try {
            // The user agent is the version name, version code, device id, SDK level, capitalized
            // brand and model, joined with hyphens in that order.
            String userAgent = versionName + "-" + versionCode + "-" + deviceId + "-" + Build.VERSION.SDK_INT + "-" + Utils.capitalize(brand) + "-" + model;
            Preferences.getInstance().saveUserAgent(userAgent);
        } catch (Exception ex) {
            Logging.printStackTrace(ex);
        }
    }

    /**
     * Returns the platform ANDROID_ID, or "NotFound" when that is null, empty or cannot be read.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "NotFound";
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null && !id.isEmpty()) {
                deviceId = id;
            }
        } catch (Exception ex) {
            Logging.printStackTrace(ex);
        }
        return deviceId;
    }

    /**
     * Uppercases the first letter after the start of the text or after whitespace; other
     * characters are kept as they are. For example, "x-ray unit" becomes "X-ray Unit", because the
     * hyphen does not start a new word.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }
}
