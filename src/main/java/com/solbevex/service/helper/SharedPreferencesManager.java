/*
 * Keeps app state in one private SharedPreferences file: the vehicle and cart as Gson JSON
 * strings, and the FCM token and server URL as plain strings. A single lazily created instance is
 * shared through getInstance. Call init with a Context before any read or write, because mPrefs
 * stays null until then. The vehicle and cart getters never return null; they fall back to a new
 * empty object.
 */
package com.solbevex.service.helper;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Vehicle;

import java.lang.reflect.Type;

public class SharedPreferencesManager {

    private static final String PREFS_NAME = "prefs";
    private static final String VEHICLE = "vehicle";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String SERVER_URL = "server_url";
    private static final String CART = "cart";
    private SharedPreferences mPrefs;

    private static SharedPreferencesManager mInstance;

    public static SharedPreferencesManager getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPreferencesManager();
        }
        return mInstance;
    }

    private SharedPreferencesManager() {
    }

    public void init(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    public void saveVehicle(Vehicle vehicle) {
        saveObject(vehicle, VEHICLE);
    }

    /**
     * A missing key reads as an empty string, which Gson parses to null, so a new Vehicle is
     * returned instead.
     */
    public Vehicle getVehicle() {
        Gson gson = new Gson();
        String json = mPrefs.getString(VEHICLE, "");
        Type type = new TypeToken<Vehicle>() {
        }.getType();
        Vehicle vehicle = gson.fromJson(json, type);
        return vehicle == null ? new Vehicle() : vehicle;
    }

    /**
     * Writes an empty Vehicle's JSON rather than removing the key, so getVehicle then parses a
     * blank Vehicle.
     */
    public void clearVehicle() {
        saveObject(new Vehicle(), VEHICLE);
    }

    public void saveCart(Cart cart) {
        saveObject(cart, CART);
    }

    public Cart getCart() {
        Gson gson = new Gson();
        String json = mPrefs.getString(CART, "");
        Type type = new TypeToken<Cart>() {
        }.getType();
        Cart cart = gson.fromJson(json, type);
        return cart == null ? new Cart() : cart;
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background,
     * so a following get sees the new JSON.
     */
    private void saveObject(Object obj, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, json);
        editor.apply();
    }

    public void saveFCMToken(String token) {

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(FCM_TOKEN, token);
        editor.apply();
    }

    /**
     * Returns an empty string when no token has been saved.
     */
    public String getFCMToken() {
        return mPrefs.getString(FCM_TOKEN, "");
    }

    /**
     * RetrofitApi.removeInstance runs before the new URL is stored.
     */
    public void saveServerUrl(String serverUrl) {
        RetrofitApi.removeInstance();
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(SERVER_URL, serverUrl);
        editor.apply();
    }

    /**
     * Falls back to Gdata.URL until a URL has been saved.
     */
    public String getServerUrl() {
        return mPrefs.getString(SERVER_URL, Gdata.URL);
    }

}
