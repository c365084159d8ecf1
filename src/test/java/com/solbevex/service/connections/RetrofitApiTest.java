/*
 * Sends requests through RetrofitApi.dataApi and checks how each kind of server answer becomes a
 * listener call: success with its message, or an ApiMessage value with the message. A helper turns
 * the asynchronous callback into one string. The test first makes calls with no login, then calls
 * made after one.
 */
package com.solbevex.service.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.connections.request.CountryRequest;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.connections.request.UserRequest;
import com.solbevex.service.helper.ScanType;

import org.junit.Test;

import retrofit2.Call;

public class RetrofitApiTest extends AppTestCase {

    /** What dataApi hands the listener: "ok: message" or "ApiMessage: message". */
    private <T> String outcome(Call<DataResponse<T>> call) {
        // A one-element array lets the anonymous listener store the result, since inner classes
        // may only capture effectively final locals.
        String[] outcome = new String[1];
        RetrofitApi.getInstance().dataApi(call, new OnCallApiListener<T>() {
            @Override
            public void onSuccess(T data, String message) {
                outcome[0] = "ok: " + message;
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                outcome[0] = apiMessage + ": " + message;
            }
        });
        // Blocks until either callback has run, because the answer arrives asynchronously.
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void codesAndEnvelopesMapToApiMessages() {
        UserService api = RetrofitApi.getInstance().getUserService();
        String login = server.baseUrl() + "login";
        assertEquals("ok: Welcome, worker.", outcome(api.login(login, new UserRequest("worker", "worker123"))));
        assertEquals("ERROR: Wrong username or password.", outcome(api.login(login, new UserRequest("worker", "x"))));
        assertEquals("ERROR: The username and password are required.", outcome(api.login(login, new UserRequest("", ""))));
        assertEquals("UNAUTHENTICATED: Unauthenticated.", outcome(api.invoices("en", "1")));
        // A URL outside services_api gets a code the mapping does not expect, reported as
        // UNEXPECTED_CODE with an empty message.
        assertEquals("UNEXPECTED_CODE: ", outcome(api.countries(server.baseUrl() + "../elsewhere/app_countries", new CountryRequest(""))));

        // From here the login's token lets invoices through instead of giving UNAUTHENTICATED.
        login("worker", "worker123");
        // a list: the message is replaced by the limits of the envelope (none here)
        assertEquals("ok: {}", outcome(api.invoices("en", "1")));
        // Page 99 is past the last page, so an empty list comes back as EMPTY_DATA.
        assertEquals("EMPTY_DATA: ", outcome(api.invoices("en", "99")));
        String models = outcome(api.checkNFCTag(new NFCVehicleRequest("v2405-528889", ScanType.QR)));
        // The model list arrives as the message, so only its start and one model name are checked.
        assertTrue(models, models.startsWith("SELECT_CAR_MODEL: [") && models.contains("Elantra"));
        assertEquals("MANY_TO_MANY: This vehicle is shared: enter the customer's code.",
                outcome(api.checkNFCTag(new NFCVehicleRequest("v2405-528890", ScanType.QR))));
    }
}
