/*
 * Drives the forgotten-password flow from the login screen against the stub server. An unknown
 * email shows the server's refusal and leaves the form usable. A known one returns to the main
 * screen with a toast, and the stub's password_resets record shows the request reached it.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetActivityTest extends AppTestCase {

    @Test
    public void theEmailIsSentAndTheAnswerShown() {
        start(LoginActivity.class);
        click(R.id.tvForgetPassword);
        waitForScreen(ForgetActivity.class);
        type(R.id.etEmail, "nobody@stub.test");
        click(R.id.btnSend);
        waitForText("No account uses this email.");
        type(R.id.etEmail, "worker@stub.test");
        click(R.id.btnSend);
        waitForScreen(MainActivity.class);
        assertEquals("We sent the instructions to reset your password to worker@stub.test.", ShadowToast.getTextOfLatestToast());
        // Index 0 holds the known address, so the refused attempt left no record ahead of it.
        assertEquals("worker@stub.test", server.records("password_resets").get(0).getAsJsonObject().get("email").getAsString());
    }
}
