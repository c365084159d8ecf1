/*
 * Collects the current odometer reading for the saved vehicle before photographs are taken. It
 * first scans the saved cart to pick a toolbar title and find an oil product, then builds the
 * views and shows the vehicle's image, brand, model and plate. With an oil product, the minimum
 * reading is the oil expiry less the early-change allowance, and typing a reading shows the next
 * change point. Without one, the minimum is the last odometer and the change card is hidden. The
 * take-photo button validates the reading and passes the vehicle id, the reading and the change
 * value to ImageActivity.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.Vehicle;

public class CurrentOilProcessActivity extends BaseActivity implements View.OnClickListener {
    private Vehicle mVehicle;
    private Product mOilProduct = null;
    /**
     * Highest rejected reading: onClick accepts only readings strictly greater than this.
     */
    private double mValidateODO = 0.0;
    private CustomPlate mCPlate;
    private EditText mEtMiles;
    private ImageView mIvImage;
    private TextView mTvName, mTvModel, mTvChangeOil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_changing_proccess);

        //region init
        mVehicle = Preferences.getInstance().getVehicle();
        // Must run after setContentView, since it looks up the toolbar, and before initView, which
        // branches on mOilProduct.
        getOilProduct();

        initView();
        setData();
        //endregion


    }

    //region init view
    private void initView() {
        mEtMiles = findViewById(R.id.etMiles);
        mTvChangeOil = findViewById(R.id.tvChangeOil);
        CardView cvChangeOil = findViewById(R.id.cvChangeOil);
        View vVehicle = findViewById(R.id.vVehicle);
        mCPlate = vVehicle.findViewById(R.id.cvPlate);
        mIvImage = vVehicle.findViewById(R.id.ivImage);
        mTvName = vVehicle.findViewById(R.id.tvName);
        mTvModel = vVehicle.findViewById(R.id.tvModel);
        findViewById(R.id.ivTakePhoto).setOnClickListener(this);

        if (mOilProduct != null) {
            // Example: an expiry at 15000 km with 500 km allowed early gives 14500, so 14500 is
            // rejected and 14501 passes.
            mValidateODO = mVehicle.getOil_expiry_after_kilo() - mVehicle.getAllow_to_change_before_km();
            calculateOdoMeter();
        } else {
            mValidateODO = mVehicle.getOdometer();
            cvChangeOil.setVisibility(View.GONE);
        }

        // The cast applies to the odometer before one is added, so 12345.7 prefills "12346".
        if (Gdata.EMULATOR_TEST) mEtMiles.setText(((int) mVehicle.getOdometer() + 1) + "");

    }
    //endregion

    private void getOilProduct() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        Cart cart = Preferences.getInstance().getCart();
        // An oil product stops the scan and sets the title. Otherwise the last battery or tire
        // product seen sets it, e.g. battery then tire gives the tire title.
        for (Product p : cart.getProducts()) {
            if (p.getBelongs_to().equals(Gdata.TYPE_OIL)) {
                mOilProduct = p;
                toolbar.setTitle(getString(R.string.oil_process));
                break;
            } else if (p.getBelongs_to().equals(Gdata.TYPE_BATTERY))
                toolbar.setTitle(getString(R.string.battery_service));
            else if (p.getBelongs_to().equals(Gdata.TYPE_TIRE))
                toolbar.setTitle(getString(R.string.tire_service));
        }
    }

    //region calculate odometer
    private void calculateOdoMeter() {
        mEtMiles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence enteredVal, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable enteredVal) {
                // Empty text is skipped, so no parse of "" is attempted; a reading begun with a
                // point or sign alone waits for its digits.
                if (!enteredVal.toString().trim().isEmpty()) {
                    double value;
                    try {
                        // Partial input such as "." or "-" throws and is ignored until the text
                        // parses.
                        value = Double.parseDouble(enteredVal.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Adds the oil's distance to the typed reading, e.g. 14600 plus 5000 passes
                    // "19600.0" on for formatting.
                    showChangeOilValue((value + mOilProduct.getOil_distance_by_km()) + "");
                }
            }
        });
    }
    //endregion

    private void goToImageScreen() {
        Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
        intent.putExtra("vehicle_id", mVehicle.getId() + "");
        intent.putExtra("miles_value", mEtMiles.getText().toString());
        // The reading and the change value are sent as the displayed text, not as parsed numbers.
        intent.putExtra("change_oil_after", mTvChangeOil.getText().toString());
        Log.e("vehicle_id", mVehicle.getId() + "");
        startActivity(intent);
    }

    //region set data
    private void setData() {
        String image = mVehicle.getVehicle_image();
        if (image != null) {
            // Checks only that the path contains one of these extensions anywhere; other paths
            // leave the image view as it is.
            if (image.contains(".png") || image.contains(".jpg") || image.contains(".jpeg")) {
                Glide.with(this).load(image).into(mIvImage);
            }
        }
        mTvName.setText(mVehicle.getCar_brand());
        mTvModel.setText(mVehicle.getCar_model());
        mCPlate.addVehicle(mVehicle);
    }
    //endregion

    public void showChangeOilValue(String changeOilValue) {
        changeOilValue = Utils.getLiter0decimal(changeOilValue);
        mTvChangeOil.setText(changeOilValue);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivTakePhoto) {
            Utils.hideKeyboard(view);
            if (mEtMiles.getText().toString().trim().isEmpty()) {
                Logging.toast(this, getString(R.string.entermiles));
                addErrorMessage("CurrentOilProcess", getString(R.string.entermiles));
                return;
            }

            double odometerReading;
            try {
                odometerReading = Double.parseDouble(mEtMiles.getText().toString().trim());
            } catch (NumberFormatException e) {
                Logging.toast(this, getString(R.string.invalid_odo));
                addErrorMessage("CurrentOilProcess", getString(R.string.invalid_odo));
                return;
            }
            // Double.toString switches to E notation for magnitudes of 10,000,000 or more and for
            // nonzero magnitudes below 0.001, so such readings are rejected here.
            if (String.valueOf(odometerReading).contains("E")) {
                Logging.toast(this, getString(R.string.invalid_odo));
                addErrorMessage("CurrentOilProcess", getString(R.string.invalid_odo));
                return;
            }
            // An equal reading fails too; with a minimum of 14500, only values above it continue.
            if (mValidateODO >= odometerReading) {
                Logging.toast(this, getString(R.string.error_odo));
                addErrorMessage("CurrentOilProcess", getString(R.string.error_odo));
                return;
            }
            goToImageScreen();
        }
    }
}
