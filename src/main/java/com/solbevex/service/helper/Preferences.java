/*
 * Keeps the app's persisted session state (vehicle, cart, order, tokens, server and locale
 * settings, country list and user info) in one private SharedPreferences file named "prefs",
 * behind a single shared instance. init must run with a Context before any getter or setter,
 * because every method reads mPrefs. Objects are stored as Gson JSON strings and scalars with the
 * matching typed put. Every setter commits with apply, so a later read in the same process sees
 * the new value while the disk write finishes in the background. Object getters never return null:
 * a missing key yields a default object.
 */
package com.solbevex.service.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Country;
import com.solbevex.service.models.Order;
import com.solbevex.service.models.UserInfo;
import com.solbevex.service.models.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class Preferences {
    /**
     * These key strings are the on-disk names of the stored values; renaming one leaves the old
     * value unread, and its getter falls back to the default.
     */
    private static final String VEHICLE = "vehicle";
    private static final String CART = "cart";
    private static final String CART_CHANGED = "cart_changed";
    private static final String TOKEN = "token";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String PRODUCT_SELECTED = "product_selected";
    private static final String SERVER_URL = "server_url";
    private static final String VERSION_NAME = "version_name";
    private static final String ORDER_ID = "order_id";
    private static final String ORDER = "order";
    private static final String LANGUAGE = "language";
    private static final String PLATE_NO = "plate_no";
    private static final String DEVICE_ID = "device_id";
    private static final String USER_AGENT = "user_agent";
    private static final String COUNTRIES_DAY = "countries_day";
    private static final String ENV = "environment";
    private static final String COUNTRY_CODE = "country_code";
    private static final String COUNTRIES = "countries";
    private static final String USER_INFO = "user_info";

    private static final String PREFS_NAME = "prefs";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process; it holds
     * no preferences until init has run.
     */
    private static Preferences mInstance;
    private SharedPreferences mPrefs;

    private Preferences() {
    }

    public static Preferences getInstance() {
        if(mInstance == null) {
            mInstance = new Preferences();
        }
        return mInstance;
    }

    /**
     * Must be called before any other method, or each access to mPrefs throws
     * NullPointerException; calling it again reopens the same named file.
     */
    public void init(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveVehicle(Vehicle vehicle) {
        saveObject(vehicle, VEHICLE);
    }

    public Vehicle getVehicle() {
        // A missing key gives "", and Gson parses an empty string to null, so a first run falls
        // through to a new Vehicle instead of returning null.
        String json = mPrefs.getString(VEHICLE, "");
        Vehicle vehicle = new Gson().fromJson(json, new TypeToken<Vehicle>() {}.getType());
        if(vehicle == null)
            vehicle = new Vehicle();

        return vehicle;
    }

    /**
     * Clearing the vehicle also sets the order id to "" and stores an empty Order, and lets the
     * next vehicle's preselected products into the cart, so all four are reset together.
     */
    public void clearVehicle() {
        // Each of these saves is its own edit and apply, so the four values are written one after
        // another rather than in a single commit; saveOrderId also runs
        // RetrofitApi.removeInstance.
        saveObject(new Vehicle(), VEHICLE);
        saveOrderId("");
        saveOrder(new Order());
        saveProductSelected(false);
    }

    public void saveCart(Cart cart) {
        saveObject(cart, CART);
    }

    public Cart getCart() {
        String json = mPrefs.getString(CART, "");
        Cart cart = new Gson().fromJson(json, new TypeToken<Cart>() {}.getType());

        if(cart == null)
            cart = new Cart();

        return cart;
    }

    /**
     * Shared by saveVehicle and saveCart. A null object is stored as the text "null", which Gson
     * reads back as null, so the matching getter then returns a fresh default.
     */
    private void saveObject(Object object, String key) {
        String objectString  = new Gson().toJson(object);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, objectString );
        editor.apply();
    }

    public void saveToken(String token) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public String getToken() {
        return mPrefs.getString(TOKEN, "");
    }

    public void saveFCMToken(String fcmToken) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(FCM_TOKEN, fcmToken);
        editor.apply();
    }

    public String getFCMToken() {
        return mPrefs.getString(FCM_TOKEN, "");
    }

    /**
     * Only the flag is stored here; saveCart never touches it, so callers keep it in step with the
     * cart themselves.
     */
    public void saveCartChanged(boolean flag) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(CART_CHANGED, flag);
        editor.apply();
    }

    public boolean isCartChanged() {
        return mPrefs.getBoolean(CART_CHANGED, false);
    }

    public void saveProductSelected(boolean flag) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(PRODUCT_SELECTED, flag);
        editor.apply();
    }

    public boolean isProductSelected() {
        return mPrefs.getBoolean(PRODUCT_SELECTED, false);
    }

    public void saveServerUrl(String url) {
        // Exactly four setters call RetrofitApi.removeInstance before storing their value: server
        // URL, version name, order id and language. The rest do not.
        RetrofitApi.removeInstance();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(SERVER_URL, url);
        editor.apply();
    }

    public String getServerUrl() {
        return mPrefs.getString(SERVER_URL, Gdata.URL);
    }

    public void saveVersionName(String versionName) {
        RetrofitApi.removeInstance();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(VERSION_NAME, versionName);
        editor.apply();
    }

    public String getVersionName() {
        return mPrefs.getString(VERSION_NAME, "");
    }

    public void saveOrderId(String orderId) {
        RetrofitApi.removeInstance();
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(ORDER_ID, orderId);
        editor.apply();
    }

    public String getOrderId() {
        return mPrefs.getString(ORDER_ID, "");
    }

    public void saveOrder(Order order) {
        String json = new Gson().toJson(order);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(ORDER, json);
        editor.apply();
    }

    public Order getOrder() {
        String json = mPrefs.getString(ORDER, "");
        Order order = new Gson().fromJson(json, new TypeToken<Order>() {}.getType());

        if(order == null)
            order = new Order();
        return order;
    }

    public void saveLanguage(String language) {
        RetrofitApi.removeInstance();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(LANGUAGE, language);
        editor.apply();
    }

    public String getLanguage() {
        // Defaults differ by key: language "en", country code "sa", device id "0", environment
        // "production", countries day 0, flags false, server URL Gdata.URL and other strings "".
        // Code that tests for an unset value must compare against the matching default.
        return mPrefs.getString(LANGUAGE, "en");
    }

    public void savePlateNumber(boolean plateNumber) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(PLATE_NO, plateNumber);
        editor.apply();
    }

    public boolean isPlateNumber() {
        return mPrefs.getBoolean(PLATE_NO, false);
    }

    public void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.apply();
    }

    public String getDeviceId() {
        return mPrefs.getString(DEVICE_ID, "0");
    }

    public void saveUserAgent(String userAgent) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(USER_AGENT, userAgent);
        editor.apply();
    }

    public String getUserAgent() {
        return mPrefs.getString(USER_AGENT, "");
    }

    public void saveCountriesDay(int day) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(COUNTRIES_DAY, day);
        editor.apply();
    }

    public int getCountriesDay() {
        return mPrefs.getInt(COUNTRIES_DAY, 0);
    }

    public void saveENV(String env) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(ENV, env);
        editor.apply();
    }

    public String getENV() {
        // The default is the enum constant's name in lower case, "production"; saveENV stores
        // whatever string it is given without changing its case.
        return mPrefs.getString(ENV, Environment.PRODUCTION.name().toLowerCase());
    }

    public void saveCountryCode(String countryCode) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(COUNTRY_CODE, countryCode);
        editor.apply();
    }

    public String getCountryCode() {
        return mPrefs.getString(COUNTRY_CODE, "sa");
    }

    public void saveCountries(List<Country> countries) {
        String json = new Gson().toJson(countries);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(COUNTRIES, json);
        editor.apply();
    }

    public List<Country> getCountries() {
        String json = mPrefs.getString(COUNTRIES, "");
        // The TypeToken keeps the List's element type at run time, so Gson builds Country objects;
        // parsing with List.class alone would give maps instead. An empty or missing value yields
        // an empty mutable ArrayList.
        List<Country> countries = new Gson().fromJson(json, new TypeToken<List<Country>>() {}.getType());
        if(countries == null)
            countries = new ArrayList<>();
        return countries;
    }

    public void saveUserInfo(UserInfo userInfo) {
        String json = new Gson().toJson(userInfo);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(USER_INFO, json);
        editor.apply();
    }

    public UserInfo getUserInfo() {
        String json = mPrefs.getString(USER_INFO, "");
        UserInfo userInfo = new Gson().fromJson(json, new TypeToken<UserInfo>() {}.getType());
        if(userInfo == null)
            userInfo = new UserInfo("", "", 0, 0, 0);
        return userInfo;
    }
}
