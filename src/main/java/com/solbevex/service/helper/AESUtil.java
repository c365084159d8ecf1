/*
 * Builds a one-shot token: AES in CBC mode with PKCS5 padding over the decimal Unix time in
 * seconds, keyed by a string resource read through ServiceApp.app, so it can run only after the
 * application's onCreate. The cipher creates its own random IV on init, and the output is that IV
 * followed by the ciphertext, encoded as Base64 without line breaks. Any crypto failure is logged
 * and gives an empty string.
 */
package com.solbevex.service.helper;

import android.util.Base64;

import com.solbevex.service.R;
import com.solbevex.service.ServiceApp;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secret that the countries request carries: the current time in seconds, encrypted with
 * the app's key (AES/CBC), the IV first, in Base64.
 */
public class AESUtil {

    public static String encrypt() {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key is the resource's UTF-8 bytes; AES takes only 16, 24 or 32 bytes, and any
            // other length makes init throw, so the method returns the empty string.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                    ServiceApp.app.getString(R.string.countries_key).getBytes(StandardCharsets.UTF_8), "AES"));
            // Current times in seconds have 10 digits, which padding fills to one 16-byte block;
            // with the 16-byte IV the secret is 32 bytes.
            byte[] encrypted = cipher.doFinal(String.valueOf(System.currentTimeMillis() / 1000)
                    .getBytes(StandardCharsets.UTF_8));
            // The IV was chosen at init, and it is put in front of the ciphertext so the receiver
            // can decrypt.
            byte[] iv = cipher.getIV();
            byte[] secret = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, secret, 0, iv.length);
            System.arraycopy(encrypted, 0, secret, iv.length, encrypted.length);
            return Base64.encodeToString(secret, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logging.printStackTrace(e);
            return "";
        }
    }
}
