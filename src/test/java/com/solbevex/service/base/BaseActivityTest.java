/*
 * Submits an empty login form and checks two things: the validation message shows, and one device
 * error reaches the server with the page named Login and the shown message as its exception text.
 */
package com.solbevex.service.base;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BaseActivityTest extends AppTestCase {

    @Test
    public void anEmptyLoginFormIsShownAndReportedToTheServer() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.validregesterfalse);
        start(LoginActivity.class);
        click(R.id.btnLogin);
        waitForText(message);
        // The report is sent asynchronously, so the test waits for exactly one record before
        // reading it.
        waitFor(() -> server.records("device_errors").size() == 1);
        JsonObject report = server.records("device_errors").get(0).getAsJsonObject();
        assertEquals("Login", report.get("page").getAsString());
        assertEquals(message, report.get("exception").getAsString());
    }
}
