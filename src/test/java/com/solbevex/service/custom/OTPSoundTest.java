/*
 * Types on the keypad of the four-field code entry in the process confirmation screen. Each code
 * the listener receives is recorded as the code and its additional value joined by a slash.
 */
package com.solbevex.service.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.activities.ProcessConfirmationActivity;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.ScanType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OTPSoundTest extends AppTestCase {

    /**
     * Keys fill the fields in turn and the last one is overwritten; backspace clears a field, then
     * steps back; a blank field is refused; a full code is handed on.
     */
    @Test
    public void keypadEntersTheCode() {
        login("worker", "worker123");
        storeCart(new NFCVehicleRequest("v2405-528888", ScanType.QR), 101);
        start(ProcessConfirmationActivity.class);
        List<String> codes = new ArrayList<>();
        this.<OTPSound>view(R.id.cvOTP).addOnCodeListener((code, additional) -> codes.add(code + "/" + additional));

        // Clicking any field opens the keypad, yet the keys still fill from the first field.
        click(R.id.c2);
        assertEquals(View.VISIBLE, view(R.id.keyBoard_Layout).getVisibility());
        keys("1234");
        assertEquals(View.GONE, view(R.id.keyBoard_Layout).getVisibility());
        // With all four fields full, another key replaces the last digit, so 1234 becomes 1235.
        click(R.id.integer_5);
        assertEquals("1235", fields());

        // Each backspace here empties one field from the end: 1235, then 123, then 12.
        click(R.id.clear_keyboard_2_4);
        assertEquals("123", fields());
        click(R.id.clear_keyboard_2_4);
        assertEquals("12", fields());
        // Two digits are not a full code, so confirm shows a message and the listener receives
        // nothing.
        click(R.id.btnConfirm);
        assertTrue(screenText().contains("Enter the full code"));
        assertTrue(codes.isEmpty());

        click(R.id.integer_8);
        click(R.id.integer_9);
        click(R.id.btnConfirm);
        // The additional value is empty, so the code arrives as 1289 followed by a bare slash.
        assertEquals("[1289/]", codes.toString());
    }

    /**
     * Joins the four fields' text in order to read the code as typed.
     */
    private String fields() {
        StringBuilder code = new StringBuilder();
        for (int id : new int[]{R.id.c1, R.id.c2, R.id.c3, R.id.c4}) code.append(this.<EditText>view(id).getText());
        return code.toString();
    }
}
