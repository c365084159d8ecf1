/*
 * Lets the user photograph the odometer, then sends the photo with the current cart as a pending
 * invoice. capturePhoto stores the photo as base64 in mImageBase64, and the confirm button goes on
 * only once it is set. goToNextScreen builds the shared Gdata.pendingRequest. It then either opens
 * the tire images screen, saves a locally built invoice, or posts the request to the server.
 * savePendingSuccess clears that request, deletes the images folder and replaces the whole task
 * with the main screen and the pending invoice details.
 */
package com.solbevex.service.activities;

import static com.solbevex.service.helper.DialogHelper.errorBottomSheetDialog;
import static com.solbevex.service.helper.DialogHelper.showSessionExpiredDialog;
import static com.solbevex.service.helper.Gdata.ACCESS_PROCESS;
import static com.solbevex.service.helper.Gdata.KEY_CONTINUE;
import static com.solbevex.service.helper.Gdata.KEY_PENDING;
import static com.solbevex.service.helper.Gdata.KEY_PENDING_OPEN;
import static com.solbevex.service.helper.Gdata.TYPE_BATTERY;
import static com.solbevex.service.helper.Gdata.TYPE_OIL;
import static com.solbevex.service.helper.Gdata.TYPE_TIRE;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.PhotoHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.PendingInvoice;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;

public class ImageActivity extends BaseActivity {

    private CustomToolbar mToolbar;
    private MKLoader mkLoader;
    private ImageView mIvImage;
    private Button mBtnConfirm;

    /**
     * Stays null until the first photo arrives; a later photo replaces it, and confirm is refused
     * while it is null.
     */
    private String mImageBase64;

    private PhotoHelper mPhotoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);
        mPhotoHelper = new PhotoHelper(this);

        initView();
        capturePhoto();
        addTitle();
        // Drops any request left in the shared Gdata slot from an earlier flow, so only a request
        // built on this screen is sent.
        Gdata.pendingRequest = null;
    }


    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mkLoader = findViewById(R.id.mkLoader);

        mIvImage = findViewById(R.id.ivImage);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        // Tapping the image takes a new photo, which replaces the previous one.
        mIvImage.setOnClickListener(view -> capturePhoto());

        mBtnConfirm.setOnClickListener(view -> {
            if (mImageBase64 == null) {
                errorBottomSheetDialog(this, getString(R.string.takephotomileage));
                addErrorMessage("Image", getString(R.string.takephotomileage));
                return;
            }
            goToNextScreen();
        });

    }

    /**
     * Uses the first product that matches one of the three types and stops there. Products of
     * other types are skipped, and if none match the title is left unchanged. For example, a cart
     * of [other, tire, oil] gives the tire service title.
     */
    private void addTitle() {
        Cart cart = Preferences.getInstance().getCart();

        for (Product product : cart.getProducts()) {
            if (product.getBelongs_to().equals(TYPE_OIL)) {
                mToolbar.setTitle(getString(R.string.oil_process));
                break;
            } else if (product.getBelongs_to().equals(TYPE_BATTERY)) {
                mToolbar.setTitle(getString(R.string.battery_service));
                break;
            } else if (product.getBelongs_to().equals(TYPE_TIRE)) {
                mToolbar.setTitle(getString(R.string.tire_service));
                break;
            }
        }
    }

    private void capturePhoto() {
        mPhotoHelper.capturePhoto(new PhotoHelper.BitmapReadyCallback() {
            @Override
            public void onBase64(String path, String base64) {
                // The image load is posted to the UI thread so the view is only touched there,
                // while the base64 string is stored at once.
                runOnUiThread(() -> Glide.with(ImageActivity.this).load(path).into(mIvImage));
                mImageBase64 = base64;
            }

            @Override
            public void onError(boolean isGalleryIntent) {
                // If no photo was ever taken and the gallery intent fails, the screen has nothing
                // to confirm, so it closes. Otherwise the earlier photo stays and only an error is
                // logged.
                if (isGalleryIntent && mImageBase64 == null)
                    finish();
                else
                    addErrorMessage("Image", "Capture image for base64");
            }
        });
    }



    /**
     * Clears the shared request so a later screen does not reuse it.
     */
    private void savePendingSuccess(PendingInvoice pendingInvoice) {
        Gdata.pendingRequest = null;
        hideProgress();

        Logging.log("Remove Image Path: " + Utils.removeFolderImagesPath());

        Intent mainActivity = new Intent(this, MainActivity.class).putExtra(KEY_PENDING_OPEN, "open");
        Intent pendingDetailActivity = new Intent(this, PendingDetailsActivity.class).putExtra(KEY_PENDING, pendingInvoice).putExtra(KEY_CONTINUE, true);

        // Main screen first, details on top, so Back from the details returns to main.
        // finishAffinity then removes this screen and the rest of the old task.
        startActivities(new Intent[]{mainActivity, pendingDetailActivity});
        finishAffinity();
    }

    /**
     * Needs Gdata.pendingRequest to be set already, as goToNextScreen does. Otherwise setOrderId
     * would be called on null.
     */
    private void savePendingInvoice(boolean sharedVehicle) {

        if (Utils.checkInternetConnection(this)) {

            showProgress();

            String orderId = Preferences.getInstance().getOrderId();
            // An empty order id means no existing order, so the request is sent without one.
            if (!orderId.isEmpty()) {
                Gdata.pendingRequest.setOrderId(orderId);
            }

            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().savePendingInvoice(Gdata.pendingRequest), new OnCallApiListener<PendingInvoice>() {
                @Override
                public void onSuccess(PendingInvoice pendingInvoice, String message) {
                    // Copies the local vehicle's shared flag onto the returned vehicle before it
                    // is passed on to the details screen.
                    if (pendingInvoice.getVehicle() != null) {
                        pendingInvoice.getVehicle().setSharedVehicle(sharedVehicle);
                    }
                    savePendingSuccess(pendingInvoice);
                }

                @Override
                public void onError(ApiMessage apiMessage, String message) {
                    hideProgress();
                    // An expired session gets its own dialog, a server error shows the server's
                    // message, and any other failure shows a generic message.
                    if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                        showSessionExpiredDialog(ImageActivity.this, message);
                    } else if (apiMessage == ApiMessage.ERROR) {
                        errorBottomSheetDialog(ImageActivity.this, message);
                    } else {
                        errorBottomSheetDialog(ImageActivity.this, getString(R.string.wentwrong));
                    }
                }
            });
        } else {
            errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }



    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        // Hiding confirm and disabling the image while a request runs stops a second submit or a
        // new capture mid-request.
        mBtnConfirm.setVisibility(View.INVISIBLE);
        mIvImage.setEnabled(false);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mIvImage.setEnabled(true);
    }

    private void goToNextScreen() {
        Cart cart = Preferences.getInstance().getCart();
        Vehicle vehicle = Preferences.getInstance().getVehicle();

        boolean hasProductTypeTire = false;

        for (Product product : cart.getProducts()) {
            if (product.getBelongs_to().equals(TYPE_TIRE)) {
                hasProductTypeTire = true;
                break;
            }
        }

        // Missing intent extras end up as null fields in the request.
        Gdata.pendingRequest = new NFCVehicleRequest(getIntent().getStringExtra("vehicle_id"),
                getIntent().getStringExtra("miles_value"), getIntent().getStringExtra("change_oil_after"),
                mImageBase64, cart.productRequests());
        Gdata.pendingRequest.logging();

        // Goes to the tire images screen only when all three hold: the vehicle is not flagged as
        // having tire images, its tire image list is non-empty, and the cart has a tire product.
        // Gdata.pendingRequest stays set when that screen opens.
        if (!vehicle.isHas_tires_images() && !vehicle.getTires_images().isEmpty() && hasProductTypeTire) {
            startActivity(new Intent(getApplicationContext(), CurrentTiresImagesActivity.class));
        } else {
            // With ACCESS_PROCESS on, no network call is made, and an invoice built from the local
            // vehicle and cart goes straight to the success path.
            if (ACCESS_PROCESS) {
                PendingInvoice pendingInvoice = new PendingInvoice();
                pendingInvoice.pendingTest(vehicle, cart);
                savePendingSuccess(pendingInvoice);
            } else {
                savePendingInvoice(vehicle.isSharedVehicle());
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PhotoHelper can go on with capture after a permission answer.
        mPhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoHelper handles the camera or gallery result here and then fires the
        // BitmapReadyCallback.
        mPhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

}
