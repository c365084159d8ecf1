/*
 * Shows a pending invoice, passed as a serializable extra, as a cart. It builds the cart from the
 * invoice, fetches VAT so the totals can be computed, and moves on to the timer, the cart editor
 * or a bill update. onCreate saves the invoice's vehicle to Preferences and fills mCart before it
 * renders the products list and requests VAT. When KEY_CONTINUE is true, it jumps straight to
 * fillTheCart with the timer. The screen shares state with the others through Preferences (cart,
 * vehicle, order id) and the static Gdata fields that fillTheCart writes.
 */
package com.solbevex.service.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.custom.CustomTotal;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.PendingInvoice;
import com.solbevex.service.models.TotalBean;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;

public class PendingDetailsActivity extends BaseActivity {

    /**
     * Set once in onCreate from the KEY_PENDING extra; initView, initCart and fillTheCart all
     * dereference it.
     */
    private PendingInvoice mPending;
    /**
     * Filled from the invoice in initCart. It is saved to Preferences both in the VAT callback and
     * in fillTheCart.
     */
    private final Cart mCart = new Cart();

    private CustomTotal mCtTotal;
    private MKLoader mkLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        mPending = (PendingInvoice) getIntent().getSerializableExtra(Gdata.KEY_PENDING);
        boolean openTimer = getIntent().getBooleanExtra(Gdata.KEY_CONTINUE, false);
        // ProcessConfirmationActivity later reads this stored vehicle to decide whether to ask for
        // an additional code.
        Preferences.getInstance().saveVehicle(mPending.getVehicle());

        initView();
        // initCart must run before productsRecycler so that the list is built from the invoice's
        // products and limits.
        initCart();
        mCtTotal.productsRecycler(mCart, true);
        getVat();
        // This runs while the VAT request may still be pending. The cart saved here can lack VAT
        // until getVat's success handler sets it and saves the cart again.
        if (openTimer)
            fillTheCart(mPending, true);
    }

    private void initView() {
        mCtTotal = findViewById(R.id.ctTotal);
        mkLoader = findViewById(R.id.mkLoader);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        Button btnAddNewProduct = findViewById(R.id.btnAddNewProduct);
        Button btnConfirm = findViewById(R.id.btnConfirm);

        // The toolbar title is formatted with the invoice id.
        toolbar.setTitle(getString(R.string.pending_number, String.valueOf(mPending.getId())));
        btnAddNewProduct.setText(getString(R.string.edit));
        btnAddNewProduct.setOnClickListener(v -> {
            Cart cart = Preferences.getInstance().getCart();
            // The stored cart is overwritten only after confirmation when it holds products from a
            // different bill. For example, a stored cart with items and bill id 12 opened against
            // pending id 15 shows the dialog; an empty cart or bill id 15 goes straight to the
            // cart.
            if (!cart.getProducts().isEmpty() && cart.getBillId() != mPending.getId())
                cartClearDialog();
            else
                fillTheCart(mPending, false);
        });

        // A stored order id means the user came from an order. Editing is hidden and confirm opens
        // the timer; without an order id, confirm goes through updatePending.
        if (!Preferences.getInstance().getOrderId().isEmpty()) {
            btnAddNewProduct.setVisibility(View.GONE);
            btnConfirm.setOnClickListener(v -> fillTheCart(mPending, true));
        } else {
            btnConfirm.setOnClickListener(v -> updatePending());
        }
    }

    private void initCart() {
        // Stored as a string; ProcessConfirmationActivity's edit button turns it back into an int
        // with Integer.parseInt.
        Gdata.bill_id = String.valueOf(mPending.getId());
        mCart.setBillId(mPending.getId());

        int numOfTires = mPending.getVehicle().getTires_images().size();
        // A tire count below 1 falls back to the number of tire images. For example, 0 with 4 tire
        // images becomes 4.
        if (mPending.getMaxQuantity().getNum_of_tires() < 1) {
            mPending.getMaxQuantity().setNum_of_tires(numOfTires);
        }
        mCart.setMaxQuantity(mPending.getMaxQuantity());

        // Called before the products are handed to the cart, so the cart gets the list as it
        // stands after this call.
        mPending.addSubService();
        mCart.setProducts(mPending.getProducts());
    }

    private void updatePending() {
        // mCart's bill id is the invoice id from initCart. Non-zero ids update the bill on the
        // server. Zero restarts the task on MainActivity, with CurrentOilProcessActivity or
        // NFCActivity on top depending on whether a vehicle with a non-zero id is stored.
        if (mCart.getBillId() != 0) {
            updateBill();
        } else {
            Vehicle previousVehicle = Preferences.getInstance().getVehicle();
            if (previousVehicle != null && previousVehicle.getId() != 0) {
                startActivities(new Intent[]{
                        new Intent(this, MainActivity.class),
                        new Intent(this, CurrentOilProcessActivity.class)
                });
            } else {
                startActivities(new Intent[]{
                        new Intent(this, MainActivity.class),
                        new Intent(this, NFCActivity.class)
                });
            }
            // Clears the older activities so that the two just started form the whole back stack.
            finishAffinity();
        }
    }

    private void updateBill() {
        if (!Utils.checkInternetConnection(PendingDetailsActivity.this)) {
            DialogHelper.errorBottomSheetDialog(PendingDetailsActivity.this,
                    getString(R.string.Networkconnectionfailed));
            return;
        }

        mkLoader.setVisibility(View.VISIBLE);

        // The request sends the cart's product requests. On success, the server's invoice goes to
        // fillTheCart, so the Gdata vehicle fields come from the response.
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                .updateBill(new NFCVehicleRequest(mCart.productRequests())), new OnCallApiListener<PendingInvoice>() {
            @Override
            public void onSuccess(PendingInvoice data, String message) {
                mkLoader.setVisibility(View.INVISIBLE);
                fillTheCart(data, true);
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                mkLoader.setVisibility(View.INVISIBLE);
                if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                    DialogHelper.showSessionExpiredDialog(PendingDetailsActivity.this, message);
                } else if (apiMessage == ApiMessage.ERROR) {
                    DialogHelper.errorBottomSheetDialog(PendingDetailsActivity.this, message);
                } else {
                    DialogHelper.errorBottomSheetDialog(PendingDetailsActivity.this,
                            getString(R.string.wentwrong));
                }
            }
        });
    }

    private void getVat() {
        if (!Utils.checkInternetConnection(this)) {
            DialogHelper.errorBottomSheetDialog(this,
                    getString(R.string.Networkconnectionfailed));
            return;
        }

        mkLoader.setVisibility(View.VISIBLE);

        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                .getVat(), new OnCallApiListener<TotalBean>() {
            @Override
            public void onSuccess(TotalBean data, String message) {
                // VAT settings are copied into the cart and saved before the totals are
                // recalculated, so CustomTotal works with the VAT values.
                mCart.setVat(data.getVat());
                mCart.setUseVat(data.isUse_vat());

                Preferences.getInstance().saveCart(mCart);

                mCtTotal.calculateAmount();
                mkLoader.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                // Only UNAUTHENTICATED produces a dialog. Other errors just hide the loader, and
                // the cart keeps no VAT values.
                if (apiMessage == ApiMessage.UNAUTHENTICATED)
                    DialogHelper.showSessionExpiredDialog(PendingDetailsActivity.this, message);
                mkLoader.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void cartClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.cart_is_not_empty));
        builder.setPositiveButton(R.string.Yes, (dialogInterface, i) -> {
            // Yes replaces the stored cart through fillTheCart without the timer; No does nothing.
            fillTheCart(mPending, false);
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {
        });
        builder.create().show();
    }

    /**
     * Saves the cart and copies the invoice's vehicle details into the Gdata fields that
     * ProcessConfirmationActivity.setData reads. With openTimer true it opens TimerActivity and keeps
     * this screen; with false it opens CartActivity and finishes this one.
     */
    private void fillTheCart(PendingInvoice pendingInvoice, boolean openTimer) {
        // mCart from this screen is always the cart saved; only the Gdata fields come from the
        // pendingInvoice argument.
        Preferences.getInstance().saveCart(mCart);
        Gdata.bill_id = "" + pendingInvoice.getId();
        Gdata.vehicle_img = pendingInvoice.getVehicle().getVehicle_image();
        Gdata.plate_type_img = pendingInvoice.getVehicle().getPlate_image();
        Gdata.cost = "" + pendingInvoice.getCost();
        Gdata.vehicle_brand = pendingInvoice.getVehicle().getCar_brand();
        Gdata.vehicle_model = pendingInvoice.getVehicle().getCar_model();
        Gdata.plate_ar_num = pendingInvoice.getVehicle().getCar_plate_numbers_ar();
        Gdata.plate_en_num = pendingInvoice.getVehicle().getCar_plate_numbers_en();
        Gdata.plate_ar_let = pendingInvoice.getVehicle().getCar_plate_letters_ar();
        Gdata.plate_en_let = pendingInvoice.getVehicle().getCar_plate_letters_en();

        if (openTimer)
            startActivity(new Intent(this, TimerActivity.class));
        else {
            startActivity(new Intent(this, CartActivity.class));
            finish();
        }
    }
}
