package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void withoutLoginTheTokenCheckIsRefusedAndLoginOpens() {
        start(SplashActivity.class);
        waitForScreen(LoginActivity.class);
        assertEquals("", Preferences.getInstance().getToken());
    }
}
