/*
 * Makes the user photograph each product in the cart before moving on to process confirmation.
 * Products come from the saved cart and are listed by OilFilterProductAdapter. Tapping one records
 * it as mProductSelected and starts PhotoHelper's capture. The result replaces that product's
 * details with a single TireImage. Continue requires every product to have an image, then copies
 * all images into the shared Gdata.imagesProduct and opens ProcessConfirmationActivity.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.OilFilterProductAdapter;
import com.solbevex.service.adapters.OnProductClickListener;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.fragments.dialogs.AskLeaveProcessDialog;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.PhotoHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.TireImage;

import java.util.ArrayList;

public class OilFilterImagesActivity extends BaseActivity implements OnProductClickListener {

    private PhotoHelper mPhotoHelper;
    private OilFilterProductAdapter mAdapter;
    private Cart mCart;
    /**
     * Set before each capture, since the async photo callback writes its image into whichever
     * product this points to when the photo returns.
     */
    private Product mProductSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oil_filter_images);

        mPhotoHelper = new PhotoHelper(this);
        mCart = Preferences.getInstance().getCart();

        initView();
        oilFilterRecyclerView();
    }

    private void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        Button btnContinue = findViewById(R.id.btnContinue);

        toolbar.onBackClicked(view -> onBackPressed());

        btnContinue.setOnClickListener(view -> {
            if (validate()) goToNextScreen();
            else {
                DialogHelper.errorBottomSheetDialog(this, getString(R.string.images_of_product_error));
                // The failure is shown to the user in a bottom sheet and is also recorded through
                // addErrorMessage.
                addErrorMessage("Image", getString(R.string.images_of_product_error));
            }
        });
    }

    private void oilFilterRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rvOilFilter);
        // The adapter works directly on the cart's product objects, so images added to them are
        // what validate and goToNextScreen read.
        mAdapter = new OilFilterProductAdapter(mCart.getProducts(), this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    private void capturePhoto() {
        mPhotoHelper.capturePhoto(new PhotoHelper.BitmapReadyCallback() {
            @Override
            public void onBase64(String path, String base64) {

                TireImage image = new TireImage(base64, mProductSelected.getBelongs_to());

                image.setPath(path);

                // Clearing first keeps at most one image per product; taking another photo
                // replaces the earlier one.
                mProductSelected.getProduct_details().clear();

                mProductSelected.getProduct_details().add(image);

                // The capture callback may run off the main thread, so the refresh goes through
                // runOnUiThread.
                notifyAdapter();

                Logging.log("Pic Path: " + path);
            }

            @Override
            public void onError(boolean pictureCancelled) {
                // A capture the user cancelled is not treated as an error; only real failures are
                // recorded.
                if (!pictureCancelled) addErrorMessage("Image", "Capture image for base64");
            }
        });
    }

    private void notifyAdapter() {
        runOnUiThread(() -> mAdapter.notifyDataSetChanged());
    }

    private boolean validate() {
        // Passes only if every listed product has at least one detail; an empty product list
        // passes at once.
        for (Product product : mAdapter.getItems())
            if (product.getProduct_details().isEmpty()) return false;

        return true;
    }

    private void goToNextScreen() {
        // A new list replaces any earlier contents of the shared field, so images from an earlier
        // pass are not carried over.
        Gdata.imagesProduct = new ArrayList<>();

        for (Product product : mAdapter.getItems())
            Gdata.imagesProduct.addAll(product.getProduct_details());

        startActivity(new Intent(getApplicationContext(), ProcessConfirmationActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both the permission result and the activity result must be forwarded, because
        // PhotoHelper finishes the capture flow in these callbacks.
        mPhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mPhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows the leave-process dialog instead, and
        // super.onBackPressed is never called.
        AskLeaveProcessDialog leaveDialog = new AskLeaveProcessDialog();
        leaveDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onProductClicked(Product product) {
        mProductSelected = product;
        capturePhoto();
    }
}
