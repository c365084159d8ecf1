/*
 * Walks the user through photographing each current tire listed on the saved vehicle, then hands
 * the photos on. Tapping an unphotographed tire first asks for its date code through
 * TirePositionDialogFragment if none is set. It then captures a photo via PhotoHelper, fills the
 * tapped TireImage and adds it to mCapturedImages. Tapping a photographed tire opens
 * ImageViewActivity, which can report a deletion. Continue is enabled once the count matches the
 * vehicle's tire list. In return mode the photos go into Gdata and back as a result; otherwise
 * they join Gdata.pendingRequest, which is saved as a pending invoice before the task restarts at
 * the details screen.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.custom.CustomTires;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.fragments.dialogs.AskLeaveProcessDialog;
import com.solbevex.service.fragments.dialogs.TirePositionDialogFragment;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.PhotoHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.PendingInvoice;
import com.solbevex.service.models.TireImage;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

public class CurrentTiresImagesActivity extends BaseActivity implements OnItemAdapterClickListener<TireImage>, TirePositionDialogFragment.TirePositionCallBack {
    /**
     * A tire that already has a path opens the viewer instead of capturing again, so an entry
     * leaves this list only through the deletion result.
     */
    private final List<TireImage> mCapturedImages = new ArrayList<>();
    private CustomTires mCustomTires;
    private Button mBtnContinue;
    private MKLoader mkLoader;
    private int mTireSize;
    private Vehicle mVehicle;
    private PhotoHelper mPhotoHelper;
    private TireImage mTireImageSelect = null;
    /**
     * Read from the "isReturn" extra; true when the caller expects the photos back as a result
     * rather than a saved invoice.
     */
    private boolean mIsReturnResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tires_images);

        //region init
        mPhotoHelper = new PhotoHelper(this);
        mVehicle = Preferences.getInstance().getVehicle();
        mIsReturnResult = getIntent().getBooleanExtra("isReturn", false);

        initView();
        initTireView();
        //endregion
    }

    //region init view
    private void initView() {
        mBtnContinue = findViewById(R.id.btnContinue);
        mkLoader = findViewById(R.id.mkLoader);
        TextView tvQuantity = findViewById(R.id.tvQuantity);

        ((CustomToolbar) findViewById(R.id.toolbar)).onBackClicked(v -> onBackPressed());
        mBtnContinue.setOnClickListener(v -> {
            if (validate()) goToNextScreen();
            else {
                DialogHelper.errorBottomSheetDialog(this, getString(R.string.images_of_product_error));
                addErrorMessage("Image", getString(R.string.images_of_product_error));
            }
        });
        // In return mode the button keeps its layout text.
        if (!mIsReturnResult) mBtnContinue.setText(getString(R.string.startService));
        tvQuantity.setText(getString(R.string.photograph_all_current_tires));
    }
    //endregion

    //region init tire view
    private void initTireView() {
        mCustomTires = findViewById(R.id.cTires);
        // Continue is enabled only once mCapturedImages holds this many photos.
        mTireSize = mVehicle.getTires_images().size();
        // CustomTires reports taps back through onItemClicked on this activity.
        mCustomTires.addList(mVehicle.getTires_images(), this);
    }
    //endregion

    //region tire
    private void goToNextScreen() {
        // Each image is prepared for the request before being handed to Gdata, in both branches.
        for (TireImage image : mCapturedImages) image.clearForRequest();

        // Return mode replaces the contents of Gdata.currentTireImages and reports
        // Gdata.PRODUCT_RESULT with the current-tire type under "isTire".
        if (mIsReturnResult) {
            Gdata.currentTireImages.clear();
            Gdata.currentTireImages.addAll(mCapturedImages);
            Intent intent = new Intent();
            intent.putExtra("isTire", Gdata.TYPE_CURRENT_TIRE);
            setResult(Gdata.PRODUCT_RESULT, intent);
            finish();
        } else {
            // Gdata.pendingRequest must already exist here; it gains the tire photos and is then
            // sent as a whole.
            Gdata.pendingRequest.addCurrentTire(mCapturedImages);
            Gdata.pendingRequest.logging();
            savePendingInvoice();
        }
    }
    //endregion

    //region capture photo
    private void capturePhoto() {
        mPhotoHelper.capturePhoto(new PhotoHelper.BitmapReadyCallback() {
            @Override
            public void onBase64(String bitmapPath, String bitmapBase64) {
                // The photo path and base64 data are written into the tapped tire's object and
                // tagged as a tire, then the object is appended to the captured list.
                mTireImageSelect.setPath(bitmapPath);
                mTireImageSelect.setImage(bitmapBase64);
                mTireImageSelect.setBelongTo(Gdata.TYPE_TIRE);
                mCapturedImages.add(mTireImageSelect);
                showImage();
            }

            @Override
            public void onError(boolean cancel) {
                // A user cancellation is silent; only capture failures are recorded.
                if (!cancel)
                    addErrorMessage("Image", "Capture image for base64");

            }
        });
    }
    //endregion

    //region update recycler
    private void showImage() {
        // Posted to the UI thread so that the refresh works whichever thread delivers the photo
        // callback.
        runOnUiThread(() -> {
            mCustomTires.notifyDataSetChanged();
            // With four tires, the fourth capture makes the size four and enables Continue; a
            // deletion in onActivityResult disables it again.
            if (mCapturedImages.size() == mTireSize) mBtnContinue.setEnabled(true);
        });
    }
    //endregion

    //region validation
    private boolean validate() {
        // Fails if any captured image lacks a path. An empty list passes, since the photo count is
        // checked only when Continue is enabled.
        boolean valid = true;
        for (TireImage p : mCapturedImages) {
            if (p.getPath() == null || p.getPath().isEmpty()) {
                valid = false;
                break;
            }
        }
        return valid;
    }
    //endregion

    private void showDialog() {
        // The date code is asked only once per tire: a deletion keeps the serial number, so
        // recapturing skips the dialog.
        if (mTireImageSelect.getSerialNumber() == null || mTireImageSelect.getSerialNumber().isEmpty())
            new TirePositionDialogFragment().show(getSupportFragmentManager(), Gdata.TYPE_TIRE);
        else capturePhoto();
    }

    //region service
    private void savePendingInvoice() {
        if (Utils.checkInternetConnection(this)) {
            showProgress();
            // region save order id
            String orderId = Preferences.getInstance().getOrderId();
            // A stored order id is attached to the request; an empty one leaves the request's
            // order id untouched.
            if (!orderId.isEmpty()) Gdata.pendingRequest.setOrderId(orderId);
            // endregion

            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                            .savePendingInvoice(Gdata.pendingRequest),
                    new OnCallApiListener<PendingInvoice>() {
                        @Override
                        public void onSuccess(PendingInvoice response, String message) {
                            // Clears the shared request and the current-tire list so that the next
                            // service starts empty, then removes the saved image files.
                            Gdata.pendingRequest = null;
                            Gdata.currentTireImages = new ArrayList<>();
                            hideProgress();
                            Logging.log("Remove Image Path: " + Utils.removeFolderImagesPath());
                            // MainActivity opens with the pending-open flag beneath the details
                            // screen, which receives the saved invoice and a continue flag.
                            startActivities(new Intent[]{
                                    new Intent(CurrentTiresImagesActivity.this, MainActivity.class)
                                            .putExtra(Gdata.KEY_PENDING_OPEN, "open"),
                                    new Intent(CurrentTiresImagesActivity.this, PendingDetailsActivity.class)
                                            .putExtra(Gdata.KEY_PENDING, response)
                                            .putExtra(Gdata.KEY_CONTINUE, true)
                            });
                            finishAffinity();
                        }

                        @Override
                        public void onError(ApiMessage error, String message) {
                            hideProgress();
                            if (error == ApiMessage.UNAUTHENTICATED) DialogHelper.showSessionExpiredDialog(CurrentTiresImagesActivity.this, message);
                            else if (error == ApiMessage.ERROR) DialogHelper.errorBottomSheetDialog(CurrentTiresImagesActivity.this, message);
                            else DialogHelper.errorBottomSheetDialog(CurrentTiresImagesActivity.this, CurrentTiresImagesActivity.this.getString(R.string.wentwrong));
                        }
                    });
        } else
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
    }
    //endregion

    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        // Continue is hidden while the request runs so it cannot be sent twice; hideProgress
        // restores it on both success and error.
        mBtnContinue.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnContinue.setVisibility(View.VISIBLE);
    }

    //region activity result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PhotoHelper needs the permission and camera results forwarded to complete a capture.
        mPhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoHelper.onActivityResult(requestCode, resultCode, data);
        // image viewer reports that the photo was deleted
        if (requestCode == 365 && resultCode == 360) {
            mTireImageSelect.setImage("");
            mTireImageSelect.setPath(null);
            mCapturedImages.remove(mTireImageSelect);
            mCustomTires.notifyDataSetChanged();

            if (mCapturedImages.size() != mTireSize) mBtnContinue.setEnabled(false);
        }
    }
    //endregion

    //region back dialog
    @Override
    public void onBackPressed() {
        // Both the system back and the toolbar back show the leave-process dialog instead of
        // closing the screen.
        new AskLeaveProcessDialog().show(getSupportFragmentManager(), "");
    }
    //endregion

    @Override
    public void onItemClicked(TireImage item) {
        mTireImageSelect = item;
        // A missing or empty path starts capture; otherwise the existing photo is shown together
        // with its serial number.
        if (mTireImageSelect.getPath() == null || mTireImageSelect.getPath().isEmpty())
            showDialog();
        else startActivityForResult(new Intent(this, ImageViewActivity.class)
                    .putExtra("image_path", mTireImageSelect.getPath())
                    .putExtra("serial_number", mTireImageSelect.getSerialNumber()),
                    365);
    }

    @Override
    public void onTirePositionCallBack(Integer productId, int position, String side, String dateManufacture) {
        // Only the date code is kept, as the serial number; productId, position and side are ignored.
        mTireImageSelect.setSerialNumber(dateManufacture);
        capturePhoto();
    }
}
