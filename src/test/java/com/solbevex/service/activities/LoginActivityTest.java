/*
 * Tests the login screen against the stub server and preferences. logIn types the credentials and
 * taps the button. The tests check the saved token and user info, the refusals, a redirect to
 * another server prefix, and the country list. The list is cached in preferences together with the
 * day of the month it was fetched, and the tests set that day to today or to another day to
 * control whether a fetch happens. The selected country decides the saved server URL and the
 * country code.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Country;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class LoginActivityTest extends AppTestCase {

    private final Preferences mPrefs = Preferences.getInstance();
    /**
     * The day of the month when the test is created; storing it marks the cached country list as
     * fresh, and storing another day marks it stale.
     */
    private final int mToday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    private void logIn(String username, String password) {
        type(R.id.etUsername, username);
        type(R.id.etPassword, password);
        click(R.id.btnLogin);
    }

    @Test
    public void loggingInStoresTheSessionAndOpensMain() {
        start(SplashActivity.class);
        waitForScreen(LoginActivity.class);
        logIn("worker", "worker123");
        waitForScreen(MainActivity.class);
        // The token must carry the Bearer prefix and end with the stub's token for this user.
        assertTrue(mPrefs.getToken().startsWith("Bearer ") && mPrefs.getToken().endsWith(LoginSession.tokenUser));
        assertEquals("Riyadh Centre", mPrefs.getUserInfo().getCentre());
        assertTrue(mPrefs.isPlateNumber());
    }

    @Test
    public void refusalsAStoppedAccountAndARedirect() {
        start(LoginActivity.class);
        logIn("worker", "wrong");
        waitForText("Wrong username or password.");
        logIn("stopped", "stopped123");
        waitForText("Your account is stopped. Call your branch manager.");
        // An empty token shows that neither refused login stored a session.
        assertEquals("", mPrefs.getToken());
        // this user's server is the other prefix: the answer's base_url is saved and tried
        logIn("cairo", "cairo123");
        waitForScreen(MainActivity.class);
        assertEquals(server.baseUrl().replace("services_api/", "services_api_eg/"), mPrefs.getServerUrl());
    }

    @Test
    public void theListFetchedTodayIsKeptAndTheChosenCountrySetsTheServer() {
        // Both countries point at paths on the stub, and only Egypt is selected, so Egypt must
        // decide the server URL.
        String ksa = server.baseUrl() + "ksa", egypt = server.baseUrl() + "egypt";
        Country first = new Country("", "KSA", null, "SA"), chosen = new Country("", "Egypt", null, "EG");
        first.setBaseUrl(ksa);
        chosen.setBaseUrl(egypt);
        chosen.setSelect(true);
        mPrefs.saveCountries(Arrays.asList(first, chosen));
        // Saving today's day marks the list fresh, so the screen should use it without fetching.
        mPrefs.saveCountriesDay(mToday);
        start(LoginActivity.class);
        // Half a second of real time passes because no event signals that a fetch did not happen.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered); // time for a fetch, were one sent
        // KSA's URL being unchanged shows the stored list was not replaced.
        assertEquals(ksa, mPrefs.getCountries().get(0).getBaseUrl());
        // The saved URL is the country's base URL plus a trailing slash, and the code is EG in
        // lower case.
        assertEquals(egypt + "/", mPrefs.getServerUrl());
        assertEquals("eg", mPrefs.getCountryCode());
        assertTrue(screenText().contains("Egypt"));

        click(R.id.cvCountry);
        RecyclerView list = view(R.id.rvCountries);
        // Tapping the first row, KSA, switches the server URL and the country code.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(ksa + "/", mPrefs.getServerUrl());
        assertEquals("sa", mPrefs.getCountryCode());
    }

    @Test
    public void anotherDayFetchesTheListAndAFailedFetchWithNoListStopsTheLogin() {
        mPrefs.saveCountryCode("eg");
        // Stores any day other than today (2 on the 1st, else 1) so the list counts as stale.
        mPrefs.saveCountriesDay(mToday == 1 ? 2 : 1);
        start(LoginActivity.class);
        // The fetch has finished once the saved day becomes today.
        waitFor(() -> mPrefs.getCountriesDay() == mToday);
        assertEquals(server.baseUrl().replace("services_api/", "services_api_eg/"), mPrefs.getServerUrl());
        // With code eg stored, the second entry of the fetched list becomes the selected one.
        assertTrue(mPrefs.getCountries().get(1).isSelect());

        mPrefs.saveCountries(new ArrayList<>());
        // An empty list and day 0 force a fetch, and COUNTRIES_URL points at a stub path that has
        // no countries.
        mPrefs.saveCountriesDay(0);
        Gdata.COUNTRIES_URL = server.baseUrl() + "no_countries";
        start(LoginActivity.class);
        waitForText(RuntimeEnvironment.getApplication().getString(R.string.empty_message));
        // With no country to choose, the login button stays disabled.
        assertFalse(view(R.id.btnLogin).isEnabled());
    }
}
