/*
 * Final confirmation before a bill is recorded. It shows the vehicle from Gdata fields and the
 * cart from Preferences, then collects an OTP code, plus an additional code for shared vehicles.
 * The confirm button calls submitCode; the code listener then either goes straight to DoneActivity
 * when ACCESS_PROCESS is set, or sends the bill through addBill. A successful addBill deletes the
 * local product images and also ends at DoneActivity. The edit button writes the Gdata bill id
 * back into the stored cart and reopens CartActivity above MainActivity.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.connections.request.ProductRequest;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.custom.CustomTotal;
import com.solbevex.service.custom.OTPSound;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class ProcessConfirmationActivity extends BaseActivity {

    /**
     * Both codes are set by the OTP listener. mAdditionalCode starts empty, so addBill attaches it
     * only when the OTP view supplied one.
     */
    private String mCode, mAdditionalCode;
    private String mOrderId = "";
    private Cart mCart;
    private TextView mTvName, mTvModel, mBtnEdit;
    private ImageView mIvImage;

    private Button mBtnConfirm;
    private CustomTotal mCtTotal;
    private CustomPlate mCPlate;
    private OTPSound mOtp;
    private MKLoader mkLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_confirmation);

        mAdditionalCode = "";
        mCart = Preferences.getInstance().getCart();
        // A non-empty order id hides the edit button here and in hideProgress.
        mOrderId = Preferences.getInstance().getOrderId();
        initView();
        clickListener();
        setData();
        mCtTotal.productsRecycler(mCart, null);
    }

    private void initView() {
        mOtp = findViewById(R.id.cvOTP);
        mkLoader = findViewById(R.id.mkLoader);
        mBtnEdit = findViewById(R.id.btnEdit);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mCtTotal = findViewById(R.id.ctTotal);
        ScrollView svScroll = findViewById(R.id.svScroll);

        View vVehicle = findViewById(R.id.vVehicle);
        mCPlate = vVehicle.findViewById(R.id.cvPlate);
        mIvImage = vVehicle.findViewById(R.id.ivImage);
        mTvName = vVehicle.findViewById(R.id.tvName);
        mTvModel = vVehicle.findViewById(R.id.tvModel);

        // Both codes are stored before either path runs, because addBill reads them from the
        // fields.
        mOtp.addOnCodeListener((code, additionalCode) -> {
            mCode = code;
            mAdditionalCode = additionalCode;

            if (Gdata.ACCESS_PROCESS) {
                goToDoneScreen();
            } else {
                addBill();
            }
        });
        mOtp.addScrollView(svScroll);

        // The extra code input is added only when the stored vehicle is a shared one.
        if (Preferences.getInstance().getVehicle().isSharedVehicle())
            mOtp.addAdditionalCode();

        if (!mOrderId.isEmpty()) {
            mBtnEdit.setVisibility(View.INVISIBLE);
        }
    }

    void clickListener() {
        mBtnEdit.setOnClickListener(v -> {
            // Gdata.bill_id must hold a decimal integer string, as PendingDetailsActivity writes
            // it; otherwise Integer.parseInt throws.
            mCart.setBillId(Integer.parseInt(Gdata.bill_id));
            Preferences.getInstance().saveCart(mCart);

            // MainActivity sits beneath CartActivity, and finishAffinity removes everything older.
            startActivities(new Intent[]{
                    new Intent(this, MainActivity.class),
                    new Intent(this, CartActivity.class)
            });
            finishAffinity();
        });
        mBtnConfirm.setOnClickListener(v -> {
            // Submitting fires the code listener registered in initView, which decides between
            // goToDoneScreen and addBill.
            mOtp.submitCode();
        });
    }

    private void addBill() {
        if (!Utils.checkInternetConnection(ProcessConfirmationActivity.this)) {
            DialogHelper.errorBottomSheetDialog(ProcessConfirmationActivity.this, getString(R.string.Networkconnectionfailed));
            return;
        }

        // -1 means no location fix yet
        if ((Gdata.gpsLat == -1 || Gdata.gpsLong == -1) && Gdata.LOCATION_REQUIRE) {
            startActivity(new Intent(this, DialogLocationActivity.class));
            return;
        }

        // The OTP input is disabled and both buttons are hidden while the request is in flight;
        // both callbacks restore them through hideProgress.
        showProgress();

        // Product requests are built together with the captured images in Gdata.imagesProduct.
        NFCVehicleRequest request = new NFCVehicleRequest(mCode, mCart.productRequests(Gdata.imagesProduct));

        if (!mAdditionalCode.isEmpty()) {
            request.addAdditionalCode(mCode, mAdditionalCode);
        }

        // The order id is attached only when one is stored, which links the bill to the order
        // picked in OrderProcessActivity.
        final String orderId = Preferences.getInstance().getOrderId();
        if (!orderId.isEmpty()) {
            request.setOrderId(orderId);
        }

        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().addBill(request), new OnCallApiListener<String>() {
            @Override
            public void onSuccess(String data, String message) {
                hideProgress();
                // The local product images are removed only after the server accepts the bill, and
                // the removal result is logged.
                Logging.log("Remove Image Path: " + Utils.removeFolderImagesPath());
                goToDoneScreen();
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                hideProgress();
                if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                    DialogHelper.showSessionExpiredDialog(ProcessConfirmationActivity.this, message);
                } else if (apiMessage == ApiMessage.ERROR) {
                    DialogHelper.errorBottomSheetDialog(ProcessConfirmationActivity.this, message);
                } else {
                    DialogHelper.errorBottomSheetDialog(ProcessConfirmationActivity.this,
                            getString(R.string.wentwrong));
                }
            }
        });
    }

    private void goToDoneScreen() {
        // MainActivity becomes the root with DoneActivity on top; finishAffinity drops the rest of
        // the task.
        startActivities(new Intent[]{
                new Intent(this, MainActivity.class),
                new Intent(this, DoneActivity.class)
        });
        finishAffinity();
    }

    /**
     * Builds the same kind of request as addBill, but with each product's images removed, and only
     * logs it as JSON; nothing is sent.
     */
    private void requestTest() {
        ArrayList<ProductRequest> productRequests = mCart.productRequests(Gdata.imagesProduct);
        for (ProductRequest productRequest : productRequests) {
            productRequest.removeImages();
        }
        NFCVehicleRequest request = new NFCVehicleRequest(mCode, productRequests);
        Logging.log("RequestJson: " + new Gson().toJson(request));
    }

    private void setData() {
        try {
            String imageUrl = Gdata.vehicle_img;
            // The image is loaded only when the URL contains a png, jpg or jpeg extension.
            // Otherwise the view keeps its layout background, which is cleared only before Glide
            // loads.
            if (imageUrl != null && (imageUrl.contains(".png") || imageUrl.contains(".jpg") || imageUrl.contains(".jpeg"))) {
                mIvImage.setBackground(null);
                Glide.with(this).load(imageUrl).into(mIvImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvName.setText(Gdata.vehicle_brand);
        mTvModel.setText(Gdata.vehicle_model);

        // A throwaway Vehicle carries the plate numbers and letters from Gdata so that CustomPlate
        // can draw them.
        Vehicle vehicle = new Vehicle();
        vehicle.setCar_plate_numbers_ar(Gdata.plate_ar_num);
        vehicle.setCar_plate_numbers_en(Gdata.plate_en_num);
        vehicle.setCar_plate_letters_ar(Gdata.plate_ar_let);
        vehicle.setCar_plate_letters_en(Gdata.plate_en_let);
        mCPlate.addVehicle(vehicle);
    }

    private void showProgress() {
        mOtp.disableOtp();
        mkLoader.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.INVISIBLE);
        mBtnEdit.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        mOtp.enableOtp();
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);

        // The edit button comes back only when no order id is stored, matching the rule in
        // initView.
        if (mOrderId.isEmpty())
            mBtnEdit.setVisibility(View.VISIBLE);
        else
            mBtnEdit.setVisibility(View.INVISIBLE);
    }
}
