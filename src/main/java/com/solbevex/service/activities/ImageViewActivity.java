/*
 * Shows one image from the "image_path" extra, with the "serial_number" extra below it when one is
 * given. The screen closes straight away if there is no path. Delete closes it with result 360,
 * and close closes it without setting a result.
 */
package com.solbevex.service.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;

public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        String imagePath = getIntent().getStringExtra("image_path");
        String serialNumber = getIntent().getStringExtra("serial_number");
        if (imagePath != null) {
            initView(imagePath, serialNumber);
        } else {
            finish();
        }
    }

    private void initView(String imagePath, String serialNumber) {
        ImageView ivImage = findViewById(R.id.ivImage);
        TextView tvSerialNumber = findViewById(R.id.tvSerialNumber);

        Glide.with(this).load(imagePath).into(ivImage);

        // The serial number view is only made visible when a number was passed.
        if (serialNumber != null) {
            tvSerialNumber.setVisibility(View.VISIBLE);
            tvSerialNumber.setText(serialNumber);
        }

        // Result code 360 tells the caller to delete this image
        findViewById(R.id.btnDelete).setOnClickListener(view -> {
            setResult(360);
            finish();
        });

        // Closing without setResult leaves the default cancelled result.
        findViewById(R.id.close).setOnClickListener(view -> finish());
    }

}
