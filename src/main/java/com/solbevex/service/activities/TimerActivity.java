/*
 * Offers three actions: start over, go back, or continue to ProcessConfirmationActivity with the
 * cart and vehicle kept as they are.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;
import com.solbevex.service.R;

public class TimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        findViewById(R.id.btnNewProcess).setOnClickListener(view -> {
            // Starting over empties the saved cart and clears the vehicle before MainActivity
            // opens as the task's only screen.
            Preferences.getInstance().saveCart(new Cart());
            Preferences.getInstance().clearVehicle();
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
        });
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
        findViewById(R.id.btnContinue).setOnClickListener(view ->
                startActivity(new Intent(getApplicationContext(), ProcessConfirmationActivity.class)));
    }
}
