/*
 * Fills the complaint form in the main screen's complaints section and checks both outcomes. A
 * valid form is sent, stored by the server and followed by a new main screen with a toast. A blank
 * field or a bad email is refused with a message and reported as a device error, and nothing is
 * stored. openComplaints and fill serve both tests.
 */
package com.solbevex.service.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ComplaintsFragmentTest extends AppTestCase {

    private MainActivity openComplaints() {
        login("worker", "worker123");
        MainActivity main = start(MainActivity.class);
        click(R.id.menu_complaints);
        return main;
    }

    private void fill(String name, String email) {
        type(R.id.etName, name);
        type(R.id.etEmail, email);
        type(R.id.etMobile, "0501234567");
        type(R.id.etSubject, "Oil");
        type(R.id.etMessage, "The oil change was late.");
    }

    @Test
    public void aComplaintIsSentAndMainStartsAgain() {
        MainActivity main = openComplaints();
        fill("Ali", "ali@stub.test");
        click(R.id.btnSend);
        // Sending starts the main screen again, so the test waits until the top screen is a new
        // instance.
        waitFor(() -> top() != main);
        assertTrue(top() instanceof MainActivity);
        assertEquals("Your complaint was received.", ShadowToast.getTextOfLatestToast());
        JsonObject complaint = server.records("complaints").get(0).getAsJsonObject();
        // The stored fields are joined into one string; user is the logged-in account's name.
        assertEquals("Ali|ali@stub.test|0501234567|Oil|worker", complaint.get("name").getAsString() + "|"
                + complaint.get("email").getAsString() + "|" + complaint.get("phone").getAsString() + "|"
                + complaint.get("title").getAsString() + "|" + complaint.get("user").getAsString());
    }

    @Test
    public void aBlankFieldOrABadEmailIsRefusedAndReported() {
        openComplaints();
        // A name of spaces alone counts as blank.
        fill("  ", "ali@stub.test");
        click(R.id.btnSend);
        waitForText(RuntimeEnvironment.getApplication().getString(R.string.validDataFalse));
        // An email without a dot in its domain is refused.
        fill("Ali", "ali@stub");
        click(R.id.btnSend);
        waitForText(RuntimeEnvironment.getApplication().getString(R.string.toast_email_error));
        // Each refusal sends one device error, so two are expected, and no complaint is stored.
        waitFor(() -> server.records("device_errors").size() == 2);
        assertEquals(0, server.records("complaints").size());
    }
}
