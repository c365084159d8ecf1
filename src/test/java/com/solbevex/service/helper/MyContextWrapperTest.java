/*
 * Checks that a started screen takes the saved language and its layout direction and keeps a font
 * scale of 1.0 whatever the device scale is.
 */
package com.solbevex.service.helper;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.view.View;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.activities.ForgetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyContextWrapperTest extends AppTestCase {

    private String screenConfiguration() {
        // Each call starts a new ForgetActivity, so each read sees the language saved just before
        // it.
        Configuration configuration = start(ForgetActivity.class).getResources().getConfiguration();
        return configuration.getLocales().get(0).getLanguage() + " " + configuration.fontScale + " "
                + (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? "rtl" : "ltr");
    }

    @Test
    public void screensTakeTheSavedLanguageItsDirectionAndNoFontScale() {
        // The device font scale of 1.5 must not reach the screens, which report 1.0.
        RuntimeEnvironment.setFontScale(1.5f);
        Preferences.getInstance().saveLanguage("ar");
        assertEquals("ar 1.0 rtl", screenConfiguration());
        Preferences.getInstance().saveLanguage("en");
        assertEquals("en 1.0 ltr", screenConfiguration());
    }
}
