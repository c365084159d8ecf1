/*
 * Checks the main screen's alert banner against alerts from a restarted server. serveAlert
 * rewrites the seed's first alert, restarts the server on that seed and logs in, and showAlerts
 * opens the main screen. Info, warning and danger alerts show inline with their own icon and
 * colours. Update and focused alerts leave the banner gone and show their title on screen instead.
 * The focused dialog opens its link in the web view, or in another program when blank is set.
 */
package com.solbevex.service.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.WebViewActivity;
import com.solbevex.service.fragments.dialogs.AlertNotificationFragmentDialog;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.stub.StubServer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The main screen's banner, as the server's current alert shows in it. */
public class CustomAlertTest extends AppTestCase {

    /**
     * The link given to every served alert, compared with what the dialog opens.
     */
    private static final String LINK = "https://stub.test/news";

    /** Restarts the server with one current alert of this type ("A <type> alert"), and logs in. */
    private void serveAlert(String type, String blank) throws IOException {
        // The seed path is relative to the test run's working directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the first alert is changed; its title follows the type, so each round can find its
        // own text.
        JsonObject alert = seed.getAsJsonArray("alerts").get(0).getAsJsonObject();
        alert.addProperty("title", "A " + type + " alert");
        alert.addProperty("type", type);
        alert.addProperty("link", LINK);
        alert.addProperty("blank", blank);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server stops before the new one starts, and the new one is pointed at the
        // rewritten seed through a system property set around its start.
        server.stop();
        System.setProperty("stub.seed", file.getPath());
        server = StubServer.start(0);
        // Cleared at once, so later starts do not pick up this seed unless it is set again.
        System.clearProperty("stub.seed");
        // Port 0 gives the new server a fresh port, so the saved URL must be updated before
        // logging in.
        Preferences.getInstance().saveServerUrl(server.baseUrl());
        login("worker", "worker123");
    }

    /** Opens the main screen, whose banner asks for the alerts. */
    private CustomAlert showAlerts() {
        return start(MainActivity.class).findViewById(R.id.customAlert);
    }

    @Test
    public void infoWarningAndDangerShowInlineInTheirStyleFocusedAndUpdateInADialog() throws IOException {
        String[] types = {"info", "warning", "danger"};
        // Each row gives the icon, text colour and background colour for the type at the same
        // index in types.
        int[][] styles = {{R.drawable.ic_alert_info, R.color.info_color, R.color.info_background},
                {R.drawable.ic_alert_warning, R.color.warring_color, R.color.warring_background},
                {R.drawable.ic_alert_error, R.color.error_color, R.color.error_background}};
        for (int i = 0; i < types.length; i++) {
            serveAlert(types[i], "");
            CustomAlert banner = showAlerts();
            // Waits for the alerts to arrive and the banner to become visible.
            waitFor(() -> banner.getVisibility() == View.VISIBLE);
            assertEquals("A " + types[i] + " alert", ((TextView) banner.findViewById(R.id.tvInfo)).getText().toString());
            // Robolectric records the resource a drawable was created from, which identifies the
            // icon shown.
            assertEquals(styles[i][0], shadowOf(((ImageView) banner.findViewById(R.id.ivInfo)).getDrawable()).getCreatedFromResId());
            assertEquals(ContextCompat.getColor(banner.getContext(), styles[i][1]), ((TextView) banner.findViewById(R.id.tvInfo)).getCurrentTextColor());
            assertEquals(ContextCompat.getColor(banner.getContext(), styles[i][2]), ((ColorDrawable) banner.findViewById(R.id.llInfo).getBackground()).getColor());
        }
        // An update alert's title appears on screen while the banner itself stays gone.
        serveAlert("update", "");
        CustomAlert banner = showAlerts();
        waitForText("A update alert");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theDialogOpensTheLinkInTheAppOrOutside() throws IOException {
        serveAlert("focused", "");
        CustomAlert banner = showAlerts();
        waitForText("A focused alert");
        assertEquals(View.GONE, banner.getVisibility());
        // the process dies with the dialog shown, and the dialog comes back while the server is away
        server.stop();
        // Nulling the dialog's static fields leaves the recreated dialog only its saved state, and
        // with the server stopped the text cannot be fetched again.
        for (String field : new String[]{"type_val", "message_val", "link_val", "blank_val"})
            ReflectionHelpers.setStaticField(AlertNotificationFragmentDialog.class, field, null);
        // Recreating the top screen brings the dialog back from its saved state.
        screens.getLast().recreate();
        waitForText("A focused alert");
        click(R.id.btnYes);
        // With blank empty, the link opens inside the app and reaches the web view as its link
        // extra.
        assertEquals(LINK, waitForScreen(WebViewActivity.class).getIntent().getStringExtra("link"));

        // blank set to 1 sends the link out of the app instead.
        serveAlert("focused", "1");
        showAlerts();
        waitForText("A focused alert");
        click(R.id.btnYes);
        // The last intent handed to another program is a plain view of the link.
        Intent outside = otherPrograms.removeLast().intent;
        assertEquals(Intent.ACTION_VIEW + " " + LINK, outside.getAction() + " " + outside.getDataString());
    }
}
