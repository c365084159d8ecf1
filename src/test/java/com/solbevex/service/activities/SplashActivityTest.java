/*
 * Runs the splash screen in two cases. With a saved login it moves to the main screen. With a
 * server that breaks off its answer it shows the network-failure dialog, and the dialog's negative
 * button retries against a working server and lands on the login screen.
 */
package com.solbevex.service.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.helper.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void withASavedLoginMainOpens() {
        // Saves a login first so the splash screen has one to find.
        login("worker", "worker123");
        start(SplashActivity.class);
        waitForScreen(MainActivity.class);
    }

    @Test
    public void aLostConnectionShowsTheRetryDialogWhoseOkTriesAgain() throws Exception {
        // a server that sends the headers of an answer and hangs up in the middle of it
        try (ServerSocket lost = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Answers every connection the same way: it reads one chunk of the request, then sends
            // only a chunked header with no body, so the client's read of the answer fails.
            new Thread(() -> {
                try {
                    // The loop ends only when accept throws, which happens once try-with-resources
                    // closes the server socket at the end of the block.
                    while (true) try (Socket socket = lost.accept()) {
                        socket.getInputStream().read(new byte[8192]);
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes());
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // The socket was bound to port 0, so the URL is built from the port the system
            // actually gave it.
            Preferences.getInstance().saveServerUrl("http://127.0.0.1:" + lost.getLocalPort() + "/services_api/");
            start(SplashActivity.class);
            waitForText(RuntimeEnvironment.getApplication().getString(R.string.Networkconnectionfailed));
        }
        // The working server's URL is saved before the click so the retry reaches a server that
        // answers; the lost socket is already closed at this point.
        Preferences.getInstance().saveServerUrl(server.baseUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForScreen(LoginActivity.class);
    }
}
