/*
 * Shows a saved bill passed in the intent under KEY_INVOICE. The toolbar gets the bill id, a
 * header gets the vehicle brand, model and plate, and there is an image area. A Cart rebuilt from
 * the bill is drawn by CustomTotal. mBill must be read before the init methods run, and initCart
 * must finish before productsRecycler draws the cart.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.adapters.SlidingImageAdapter;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.custom.CustomTotal;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.models.Bill;
import com.solbevex.service.models.Cart;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class InvoiceDetailsActivity extends BaseActivity {

    /**
     * Filled only by initCart from the bill.
     */
    private final Cart mCart = new Cart();

    private Bill mBill;
    private CustomTotal mCtTotal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_details);

        mBill = (Bill) getIntent().getSerializableExtra(Gdata.KEY_INVOICE);

        initView();
        initImagePager();
        initPlateNo();
        initCart();

        mCtTotal.productsRecycler(mCart, true);
    }

    private void initView() {
        mCtTotal = findViewById(R.id.ctTotal);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitlePlus(String.valueOf(mBill.getId()));
    }


    private void initPlateNo() {
        TextView tvName = findViewById(R.id.tvName);
        CustomPlate cvPlate = findViewById(R.id.cvPlate);

        tvName.setText(mBill.getVehicle().getCar_brand()+" "+mBill.getVehicle().getCar_model());
        cvPlate.addVehicle(mBill.getVehicle());
    }

    private void initImagePager() {
        ImageView imageView;
        ViewPager pager;
        CirclePageIndicator circleIndicator;

        ArrayList<String> images = new ArrayList<>();

        imageView = findViewById(R.id.ivImage);
        pager = findViewById(R.id.pager);
        circleIndicator = findViewById(R.id.indicator);

        // With no extra images, a single view shows the kilometers image, and tapping it opens the
        // large slider with a one-item list. Otherwise the pager shows the kilometers image first
        // and then the bill images, so two bill images give three pages.
        if (mBill.getImages().isEmpty()) {
            pager.setVisibility(View.INVISIBLE);
            circleIndicator.setVisibility(View.INVISIBLE);

            Glide.with(this).load(mBill.getKilometers_image_path()).into(imageView);
            images.add(mBill.getKilometers_image_path());

            imageView.setOnClickListener(view -> {
                Intent intent = new Intent(view.getContext(), LargeSliderActivity.class);
                intent.putStringArrayListExtra("photos", images);
                startActivity(intent);
            });

        } else {
            imageView.setVisibility(View.INVISIBLE);

            images.add(mBill.getKilometers_image_path());
            images.addAll(mBill.getImages());

            SlidingImageAdapter adapter = new SlidingImageAdapter(this, images, true);
            pager.setAdapter(adapter);
            circleIndicator.setViewPager(pager);

            // The radius is 5dp turned into pixels, so a density of 2.0 gives 10px.
            final float density = getResources().getDisplayMetrics().density;
            circleIndicator.setRadius(5 * density);
        }

    }

    private void initCart() {
        mCart.setBillId(mBill.getId());
        // A VAT of exactly 0 turns VAT off and leaves the cart's own VAT value untouched.
        boolean useVat = mBill.getVat() != 0d;
        mCart.setUseVat(useVat);

        if (useVat) mCart.setVat(mBill.getVat());

        // Runs before the products are read, so the cart gets the bill's products as they are
        // after this call.
        mBill.addSubService();
        mCart.setProducts(mBill.getProducts());
    }

}
