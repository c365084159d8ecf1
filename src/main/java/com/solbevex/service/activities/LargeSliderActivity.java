/*
 * Shows the image paths from the "photos" extra full screen in a swipeable pager, with a page
 * indicator under it and a close button that ends the screen.
 */
package com.solbevex.service.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.solbevex.service.R;
import com.solbevex.service.adapters.SlidingImageAdapter;
import com.solbevex.service.base.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class LargeSliderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_slider);

        initView();
    }

    private void initView() {
        ViewPager pager = findViewById(R.id.pager);
        CirclePageIndicator circleIndicator = findViewById(R.id.indicator);

        // The last argument is false here, while the invoice screen's small pager passes true.
        SlidingImageAdapter adapter = new SlidingImageAdapter(getApplicationContext(), getIntent().getStringArrayListExtra("photos"), false);
        pager.setAdapter(adapter);
        circleIndicator.setViewPager(pager);

        final float density = getResources().getDisplayMetrics().density;
        // Same 5dp indicator radius as the invoice screen, turned into pixels by screen density.
        circleIndicator.setRadius(5 * density);

        findViewById(R.id.close).setOnClickListener(view -> finish());
    }
}
