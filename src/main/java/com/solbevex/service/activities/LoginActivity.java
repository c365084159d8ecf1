/*
 * Runs the login screen. It reads a username and password, posts them to "login" under the stored
 * server URL, and on success stores the session and opens MainActivity. The server URL comes from
 * the chosen country. The country list is fetched from the network at most once per day-of-month
 * and cached in Preferences, and selectCountry turns the selected entry into the saved base URL.
 * When Gdata.ENV_SELECTED is set, an environment spinner resets that cache and reloads countries
 * for the chosen environment. A push token is requested from Huawei or Firebase only while none is
 * stored.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.datadog.android.Datadog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.solbevex.service.R;
import com.solbevex.service.ServiceApp;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.CountryRequest;
import com.solbevex.service.connections.request.UserRequest;
import com.solbevex.service.fragments.dialogs.CountryDialogFragment;
import com.solbevex.service.helper.AESUtil;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Environment;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Country;
import com.solbevex.service.models.Register;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The country dialog reports the user's choice back through onChangeCountryCallBack, which
 * re-flags the cached list and reapplies it.
 */
public class LoginActivity extends BaseActivity
        implements CountryDialogFragment.OnChangeCountryCallBack {
    private Button mBtnLogin;
    private TextInputEditText mEtPassword;
    private TextInputEditText mEtUserName;
    private TextView mTvCountry;
    /**
     * Captured on each button tap and reused by login(), including the automatic retry after a
     * base_url redirect.
     */
    private String mUserName;
    private String mPassword;
    private boolean mShowPassword = false;
    private TextView tvForgetPassword;
    private ImageView mIvCountry;
    private MKLoader mkLoader;
    private CardView mCvCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run first, because the listener setup, fakeData and the country methods all use the
        // view fields it assigns.
        initView();
        clickListener();
        fakeData();
        getFirebaseToken();
        if (Gdata.ENV_SELECTED) {
            initEnvSelected();
        }else{
            // An empty argument makes countries() use Gdata.COUNTRIES_URL. selectCountry then
            // applies the cached list at once, before any network reply arrives.
            countries("");
            selectCountry();
        }

    }

    private void initView() {
        tvForgetPassword = findViewById(R.id.tvForgetPassword);
        mEtUserName = findViewById(R.id.etUsername);
        mEtPassword = findViewById(R.id.etPassword);
        mBtnLogin = findViewById(R.id.btnLogin);
        mkLoader = findViewById(R.id.mkLoader);
        mTvCountry = findViewById(R.id.tvCountry);
        mIvCountry = findViewById(R.id.ivCountry);
        mCvCountry = findViewById(R.id.cvCountry);
    }

    private void getFirebaseToken() {
        // A stored token of any origin skips both requests. HMS is tried only when the app reports
        // it available.
        if (Preferences.getInstance().getFCMToken().isEmpty()) {
            if (ServiceApp.app.isHMSAvailable(this)) {
                getHuaweiToken();
            } else {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                    Logging.log("Firebase Token received");
                    Preferences.getInstance().saveFCMToken(token);
                });
            }
        }

    }

    private void clickListener() {
        ImageButton visibilityButton = findViewById(R.id.ibnVisibility);
        mBtnLogin.setOnClickListener(view -> {
            Utils.hideKeyboard(view);
            // Both values are trimmed, so input made only of spaces counts as empty and shows the
            // validation error.
            mUserName = mEtUserName.getText().toString().trim();
            mPassword = mEtPassword.getText().toString().trim();
            if (!mUserName.isEmpty() && !mPassword.isEmpty()) {
                login();
            } else {
                DialogHelper.errorBottomSheetDialog(LoginActivity.this, getString(R.string.validregesterfalse));
                // The same message is also passed to the base class under the "Login" tag.
                addErrorMessage("Login", getString(R.string.validregesterfalse));
            }
        });
        tvForgetPassword.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ForgetActivity.class);
            startActivity(intent);
        });

        visibilityButton.setOnClickListener(view -> {
            mShowPassword = !mShowPassword;
            Utils.showPassword(mShowPassword, mEtPassword, visibilityButton);
        });

        findViewById(R.id.cvCountry).setOnClickListener(v -> {
            new CountryDialogFragment().show(getSupportFragmentManager(), "");
        });

    }

    private void login() {
        // When offline, only the error dialog is shown and the progress state is never entered.
        if (Utils.checkInternetConnection(this)) {
            showProgress();
            RetrofitApi.getInstance().dataApi(RetrofitApi
                            .getInstance().getUserService().login(Preferences.getInstance().getServerUrl() + "login", new UserRequest(mUserName, mPassword)),
                    new OnCallApiListener<Register>() {
                        @Override
                        public void onSuccess(Register register, String msg) {
                            // A non-null base_url means redirect and retry. Otherwise stop == 1
                            // shows the server's stop message, and any other value is a successful
                            // login.
                            if (register.getBase_url() == null) {
                                if (register.getStop() == 1) {
                                    DialogHelper.errorBottomSheetDialog(LoginActivity.this,
                                            register.getStoped_msg());
                                } else {
                                    Logging.toast(LoginActivity.this, msg);
                                    Gdata.username = mUserName;
                                    // The token is stored with the "Bearer " prefix already
                                    // applied, ready for use as a header value.
                                    Preferences.getInstance().saveToken("Bearer " + register.getToken());
                                    LoginSession.saveToken(LoginActivity.this, register);
                                    Preferences.getInstance().saveUserInfo(register.getExtraInformation());
                                    Preferences.getInstance().savePlateNumber(register.getEnablePlateNumber());
                                    // Replacing the cart and clearing the vehicle keeps the
                                    // previous user's selections from carrying into the new
                                    // session.
                                    Preferences.getInstance().saveCart(new Cart());
                                    Preferences.getInstance().clearVehicle();
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    // finishAffinity removes this screen and those below it in the
                                    // task, so pressing back from MainActivity does not return to
                                    // login.
                                    finishAffinity();
                                }
                            } else {
                                // The server points to another base URL; retry the login there
                                Preferences.getInstance().saveServerUrl(register.getBase_url());
                                // The new URL must be saved before this call because login()
                                // builds its address from the stored server URL. This repeats for
                                // as long as the server keeps returning a base_url. The progress
                                // stays shown until the retry is answered.
                                login();
                                return;
                            }
                            // This is reached after both the stop message and a successful login.
                            // The redirect branch returns before it.
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiMessage message, String msg) {
                            // Only ApiMessage.ERROR shows the server's own text. Every other kind
                            // shows the generic "went wrong" string.
                            DialogHelper.errorBottomSheetDialog(LoginActivity.this,
                                    message != ApiMessage.ERROR ? getString(R.string.wentwrong) : msg);
                            hideProgress();
                        }
                    });
        } else {
            DialogHelper.errorBottomSheetDialog(LoginActivity.this, getString(R.string.Networkconnectionfailed));
        }

    }

    private void countries(String countryUrl) {
        // Only the day number is compared. For example, a list fetched on the 5th stores 5, so on
        // the 5th of the next month no fetch happens, while any other day triggers one.
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (Preferences.getInstance().getCountriesDay() != dayOfMonth) {
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                            .countries(countryUrl.isEmpty() ? Gdata.COUNTRIES_URL : countryUrl, new CountryRequest(AESUtil.encrypt())),
                    new OnCallApiListener<ArrayList<Country>>() {
                        @Override
                        public void onSuccess(ArrayList<Country> countries, String message) {
                            countriesDeployData(countries, dayOfMonth);
                        }

                        @Override
                        public void onError(ApiMessage message, String errorData) {
                            // The country card is hidden and login disabled only when nothing is
                            // cached. The QC environment or Gdata.ENV_TEST turn login back on.
                            if (Preferences.getInstance().getCountries().isEmpty()) {
                                mCvCountry.setVisibility(View.GONE);
                                mBtnLogin.setEnabled(false);
                                if (Preferences.getInstance().getENV().equals(Environment.QC.name().toLowerCase()) || Gdata.ENV_TEST) {
                                    mBtnLogin.setEnabled(true);
                                } else {
                                    DialogHelper.errorBottomSheetDialog(LoginActivity.this, getString(R.string.empty_message));
                                }
                            }
                        }
                    });
        }
    }

    private void countriesDeployData(ArrayList<Country> countries, int dayOfMonth) {
        // An empty reply leaves both the cache and the stored day unchanged, so the next call
        // fetches again.
        if (!countries.isEmpty()) {
            String countryCode = Preferences.getInstance().getCountryCode();
            for (int i = 0; i < countries.size(); i++) {
                // The saved code is lowercase, as selectCountry stores it, so the server's code is
                // lowercased with the English locale before comparing.
                if (countryCode.equals(countries.get(i).getCountryCode().toLowerCase(Locale.ENGLISH))) {
                    countries.get(i).setSelect(true);
                }
            }
            Preferences.getInstance().saveCountries(countries);
            Preferences.getInstance().saveCountriesDay(dayOfMonth);
            // The reply can arrive after the screen is gone, and selectCountry touches views and
            // Glide.
            if (!isDestroyed()) {
                selectCountry();
            }
        }

    }

    private void selectCountry() {
        // With an empty cached list this placeholder stays, and nothing is saved or shown unless
        // its base URL is non-empty.
        Country selectedCountry = new Country();
        List<Country> countries = Preferences.getInstance().getCountries();
        for (int i = 0; i < countries.size(); i++) {
            // The first entry is the fallback and any flagged entry overrides it. If several are
            // flagged, the last one wins.
            if (i == 0) {
                selectedCountry = countries.get(i);
            }
            if (countries.get(i).isSelect()) {
                selectedCountry = countries.get(i);
            }
        }
        if (selectedCountry.getBaseUrl() != null && !selectedCountry.getBaseUrl().isEmpty()) {
            String baseUrl = ("" + selectedCountry.getBaseUrl().charAt(selectedCountry.getBaseUrl().length() - 1)).equals("/") ?
                    selectedCountry.getBaseUrl() : selectedCountry.getBaseUrl() + "/";
            Preferences.getInstance().saveServerUrl(baseUrl);
            Preferences.getInstance().saveCountryCode(selectedCountry.getCountryCode().toLowerCase(Locale.ENGLISH));
            mTvCountry.setText(selectedCountry.getTitle());
            Glide.with(this).load(selectedCountry.getIcon()).into(mIvCountry);
        }
    }

    /**
     * Hiding the button while a request is running prevents a second tap from starting another
     * login.
     */
    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.INVISIBLE);
        mEtUserName.setEnabled(false);
        mEtPassword.setEnabled(false);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnLogin.setVisibility(View.VISIBLE);
        mEtUserName.setEnabled(true);
        mEtPassword.setEnabled(true);
    }

    private void fakeData() {
        if (Gdata.EMULATOR_TEST) {
            mEtUserName.setText("testservice");
            // These are filled only when Gdata.EMULATOR_TEST is set, so the form can be submitted
            // without typing.
            mEtPassword.setText("<password>");
        }
    }

    private void initEnvSelected() {
        String[] envArray = {Environment.QC.name().toLowerCase(),
                Environment.DEV.name().toLowerCase(),
                Environment.STAGE.name().toLowerCase(),
                Environment.PRODUCTION.name().toLowerCase()};
        // This array is index-aligned with envArray. Its QC entry is not read, because the QC
        // position loads qcUrls locally instead.
        String[] countryUrls = {"https://qc.service.example/api/app_countries",
        "https://dev.service.example/api/app_countries",
        "https://stg.service.example/api/app_countries",
                "https://service.example/api/app_countries"};
        Spinner spinner = findViewById(R.id.spEnv);
        spinner.setVisibility(View.VISIBLE);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_spinner, R.id.tvName, envArray);
        adapter.setDropDownViewResource(R.layout.item_spinner_drop);
        spinner.setAdapter(adapter);
        // A Spinner normally reports its initial selection too, so position 0 (qc) is applied when
        // the screen opens.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Day 0 never matches a real day of month, which forces countries() to fetch for
                // the new environment.
                Preferences.getInstance().saveCountriesDay(0);
                // The environment is saved before loading, so countries().onError sees the new
                // value in its QC check.
                Preferences.getInstance().saveENV(envArray[position]);
                if (envArray[position].equals(Environment.QC.name().toLowerCase())){
                    countriesDeployData(new Country().qcUrls(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                }else{
                    countries(countryUrls[position]);
                }
                // Datadog is stopped and re-initialised through ServiceApp after the new
                // environment is saved.
                Datadog.stopInstance();
                ServiceApp.app.dataDogInit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getHuaweiToken() {
        // HmsInstanceId.getToken is a blocking call, so it runs on a separate thread rather than
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = new AGConnectOptionsBuilder().build(LoginActivity.this).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(LoginActivity.this).getToken(appId, "HCM");
                    Logging.log("Push: get token " + (TextUtils.isEmpty(token) ? "empty" : "received"));
                    // An empty token is not stored, so the next onCreate still sees no token and
                    // asks again.
                    if (!TextUtils.isEmpty(token)) {
                        Preferences.getInstance().saveFCMToken(token);
                    }
                } catch (ApiException e) {
                    Logging.log("Push: get token failed, " + e);
                }
            }
        }.start();
    }

    @Override
    public void onChangeCountryCallBack(Country country) {
        List<Country> countries = Preferences.getInstance().getCountries();
        for (int i = 0; i < countries.size(); i++) {
            countries.get(i).setSelect(country.getCountryCode().equals(countries.get(i).getCountryCode()));
        }
        Preferences.getInstance().saveCountries(countries);
        selectCountry();
    }
}
