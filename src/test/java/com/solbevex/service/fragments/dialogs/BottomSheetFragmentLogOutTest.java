/*
 * Checks logout from the drawer: it clears the stored token and opens the login screen, and the
 * server then refuses the old token.
 */
package com.solbevex.service.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.LoginActivity;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Register;

import org.junit.Test;

public class BottomSheetFragmentLogOutTest extends AppTestCase {

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        login("worker", "worker123");
        String token = Preferences.getInstance().getToken();
        start(MainActivity.class);
        click(R.id.menu_logout);
        click(R.id.btnYes);
        waitForScreen(LoginActivity.class);
        assertEquals("", Preferences.getInstance().getToken());
        // the server no longer takes the old token
        ApiMessage[] answer = new ApiMessage[1];
        // The old token is put back only to show that the server has dropped it; getUser serves as
        // any call that needs a session.
        Preferences.getInstance().saveToken(token);
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().getUser(), new OnCallApiListener<Register>() {
            @Override
            public void onSuccess(Register data, String message) {
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                answer[0] = apiMessage;
            }
        });
        waitFor(() -> answer[0] != null);
        // UNAUTHENTICATED shows that the server ended the session, not only the app.
        assertEquals(ApiMessage.UNAUTHENTICATED, answer[0]);
    }
}
