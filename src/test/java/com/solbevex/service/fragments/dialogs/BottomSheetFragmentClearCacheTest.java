/*
 * Checks the clear-cache sheet. A blank password is refused at once, a wrong one only after the
 * server answers, and the right one closes every screen, clears the stored token and leaves a
 * device error record whose page is ClearCache.
 */
package com.solbevex.service.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BottomSheetFragmentClearCacheTest extends AppTestCase {

    @Test
    public void passwordIsAskedBeforeTheCacheIsCleared() {
        login("worker", "worker123");
        start(MainActivity.class);
        click(R.id.menu_clear);
        type(R.id.etPassword, "  ");
        click(R.id.btnYes);
        // Spaces alone count as no password, and the toast is checked with no wait, so this check
        // is made locally.
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        type(R.id.etPassword, "worker");
        click(R.id.btnYes);
        // A wrong password needs the server's answer, hence the wait.
        waitFor(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.etPassword, "worker123");
        click(R.id.btnYes);
        // An empty screens list means every activity has finished.
        waitFor(screens::isEmpty);
        assertEquals("You may clear the cache.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Preferences.getInstance().getToken());
        assertEquals("ClearCache", server.records("device_errors").get(0).getAsJsonObject().get("page").getAsString());
    }
}
