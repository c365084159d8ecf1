/*
 * Prepares app-wide state at launch and decides where to go next. It sets the language, server URL
 * and version name in Gdata, drops a cart already tied to a bill, and starts LocationService. It
 * then loads the saved login and checks it by requesting invoices. Success, or any error other
 * than unauthenticated or no internet, opens MainActivity in the chosen language, and no internet
 * offers a retry.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Bill;
import com.solbevex.service.models.Cart;
import com.solbevex.service.R;
import com.solbevex.service.services.LocationService;

import java.util.ArrayList;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Default taken from resources; it is overwritten by the saved language when a login token
        // exists.
        Gdata.language = getString(R.string.lang);
        Gdata.SERVER_URL = Preferences.getInstance().getServerUrl();

        clearPendingCartItems();
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            Gdata.version_name = pInfo.versionName;
            Log.e("456456789", Gdata.version_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initView();
        Utils.startService(this,new Intent(this, LocationService.class));
    }

    private void initView() {
        // Fills the static LoginSession fields that the next lines read.
        LoginSession.getToken(this);
        // An empty token means no saved login: no Authorization header is set, but the invoices
        // check still runs.
        if (!LoginSession.tokenUser.equals("")) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
            Gdata.language = LoginSession.langSaved;
            Gdata.Authorization = "Bearer " + LoginSession.tokenUser;
        }
        checkTokenValid();
    }

    private void addLocale() {
        // Applies Gdata.language as the default locale and to the app's resources, so MainActivity
        // loads its strings in that language.
        Locale locale = new Locale(Gdata.language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void goToMainScreen() {
        addLocale();
        startActivity(new Intent(this, MainActivity.class));
        // Clears this task's activities so Back does not return to the splash screen.
        finishAffinity();
    }

    private void networkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.Networkconnectionfailed));
        // OK retries from initView, reading the token again before another check.
        builder.setNegativeButton(R.string.ok, (dialogInterface, i) -> initView());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void checkTokenValid() {
        // The invoices request only probes whether the token is accepted; its result is not used.
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().invoices(Gdata.language, "0"), new OnCallApiListener<ArrayList<Bill>>() {
            @Override
            public void onSuccess(ArrayList<Bill> result, String message) {
                goToMainScreen();
            }

            @Override
            public void onError(ApiMessage code, String message) {
                if (code == ApiMessage.UNAUTHENTICATED) {
                    // For an unauthenticated token only the saved login is cleared, and no screen
                    // is started from this branch.
                    LoginSession.clearData(SplashActivity.this);
                } else if (code == ApiMessage.INTERNET) networkDialog();
                else goToMainScreen();
            }
        });
    }

    //drops a cart that is already tied to a bill
    private void clearPendingCartItems() {
        Cart cart = Preferences.getInstance().getCart();
        // A billId of 0 means no bill; any other value replaces the cart with a new empty one.
        if (cart.getBillId() != 0) Preferences.getInstance().saveCart(new Cart());
    }

}
