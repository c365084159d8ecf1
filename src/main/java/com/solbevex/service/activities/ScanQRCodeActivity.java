/*
 * Starts the ZXing scanner as soon as it is created and returns the scanned text to the caller
 * under the "qrCode" extra, with Gdata.SCAN_QR_RESULT as the result code.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.helper.Gdata;

public class ScanQRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null result means the activity result was not a scan, so the screen stays open. Null
        // contents, as on a cancelled scan, finish without setting a result.
        if (result != null) {
            if (result.getContents() != null) {
                setResult(Gdata.SCAN_QR_RESULT,
                        new Intent().putExtra("qrCode", result.getContents()));
            }
            finish();
        }
    }
}
