package com.solbevex.service.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;

/**
 * Shows the screenshot just taken, from the file under the extra "path".
 */
public class CaptureImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_image);
        Glide.with(this).load(getIntent().getStringExtra("path")).into((ImageView) findViewById(R.id.ivImage));
    }
}
