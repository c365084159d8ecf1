/*
 * Shows the saved cart through a CustomTotal view and lets the user change quantities, attach
 * damaged-battery details and confirm. On creation it loads the cart from Preferences and fills
 * the list, then fetches VAT from the server, stores it in the cart and recalculates the total.
 * Confirming does one of two things. With a bill id, it sends the cart's products to update that
 * bill and opens TimerActivity with the returned invoice copied into Gdata. Without one, it
 * restarts the flow at the oil-process or NFC screen depending on the saved vehicle. Quantity and
 * battery choices come back through callbacks and are passed to CustomTotal.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solbevex.service.R;
import com.solbevex.service.ServiceApp;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.custom.CustomTotal;
import com.solbevex.service.fragments.dialogs.AddQuantityDialogFragment;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.DamageBattery;
import com.solbevex.service.models.PendingInvoice;
import com.solbevex.service.models.TotalBean;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;

public class CartActivity extends BaseActivity implements AddQuantityDialogFragment.AddQuantityCallBack {
    private CustomTotal mCtTotal;
    private MKLoader mkLoader;
    /**
     * Loaded once in onCreate; getVat writes the VAT fields into this same object and saves it
     * back, so later product requests are built from the updated cart.
     */
    private Cart mCart;
    /**
     * Set true after the first event message is recorded and never cleared here, so only one
     * message per activity instance reaches addErrorMessage.
     */
    private boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        //region init
        mCart = Preferences.getInstance().getCart();

        initView();
        // Must follow initView, which assigns mCtTotal.
        mCtTotal.productsRecycler(mCart, false);
        // Runs after the list is filled so that calculateAmount can apply the fetched VAT to the
        // products already shown.
        getVat();
        //endregion

        ServiceApp.app.setOnEventSubscribeListener(message -> {
            if (!isSending) {
                addErrorMessage("Cart", message);
                isSending = true;
            }
        });
    }

    //region init view
    private void initView() {
        mCtTotal = findViewById(R.id.ctTotal);
        mkLoader = findViewById(R.id.mkLoader);
        findViewById(R.id.btnConfirm).setOnClickListener(view -> updatePending());
        findViewById(R.id.btnAddNewProduct).setOnClickListener(view -> {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
        });
        // The item's max quantity travels as the dialog's tag string, e.g. 5 becomes "5"; the
        // chosen value comes back through onQuantityCallBack.
        mCtTotal.onAddQuantityCallback(item -> new AddQuantityDialogFragment().show(getSupportFragmentManager(), item.getMax_quantity() + ""));
        // Request code 200 is the one onActivityResult checks before reading the returned
        // DamageBattery.
        mCtTotal.onBatteryDamageCallback(item -> startActivityForResult(new Intent(this, DamageBatteryActivity.class).putExtra("productId", item.getId()), 200));
    }
    //endregion

    //region update pending
    private void updatePending() {
        // A nonzero bill id means the cart belongs to an existing bill, so the products are sent
        // to the server instead of starting a new service flow.
        if (mCart.getBillId() != 0) {
            updateBill();
            return;
        }

        Vehicle vehicle = Preferences.getInstance().getVehicle();
        // A saved vehicle with a nonzero id skips NFC scanning and goes straight to the odometer
        // step; MainActivity is placed under the new screen so that back returns to it.
        if (vehicle != null && vehicle.getId() != 0)
            startActivities(new Intent[]{new Intent(this, MainActivity.class), new Intent(this, CurrentOilProcessActivity.class)});
        else
            startActivities(new Intent[]{new Intent(this, MainActivity.class), new Intent(this, NFCActivity.class)});
        // Finishes this activity and the ones below it in the task, leaving only the stack just
        // started.
        finishAffinity();
    }
    //endregion

    //region vat
    private void getVat() {
        if (Utils.checkInternetConnection(this)) {
            mkLoader.setVisibility(View.VISIBLE);
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().getVat(),
                    new OnCallApiListener<TotalBean>() {
                        @Override
                        public void onSuccess(TotalBean response, String message) {
                            // The VAT rate and the use flag are saved with the cart before
                            // recalculating, so the shown total and the stored cart agree.
                            mCart.setVat(response.getVat());
                            mCart.setUseVat(response.isUse_vat());
                            Preferences.getInstance().saveCart(mCart);
                            mCtTotal.calculateAmount();
                            mkLoader.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(ApiMessage error, String message) {
                            // Errors other than an expired session only hide the loader; the cart
                            // keeps whatever VAT it already held.
                            if (error == ApiMessage.UNAUTHENTICATED) DialogHelper.showSessionExpiredDialog(CartActivity.this, message);
                            mkLoader.setVisibility(View.INVISIBLE);
                        }
                    });
        } else
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
    }
    //endregion

    //region update bill
    private void updateBill() {
        if (Utils.checkInternetConnection(this)) {
            mkLoader.setVisibility(View.VISIBLE);
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                            .updateBill(new NFCVehicleRequest(mCart.productRequests())),
                    new OnCallApiListener<PendingInvoice>() {
                        @Override
                        public void onSuccess(PendingInvoice pendingInvoice, String message) {
                            mkLoader.setVisibility(View.INVISIBLE);

                            // The invoice id, cost and vehicle details are copied into shared
                            // Gdata fields before TimerActivity starts; numbers become strings by
                            // concatenating "".
                            Gdata.bill_id = pendingInvoice.getId() + "";
                            Gdata.vehicle_img = pendingInvoice.getVehicle().getVehicle_image();
                            Gdata.plate_type_img = pendingInvoice.getVehicle().getPlate_image();
                            Gdata.cost = pendingInvoice.getCost() + "";
                            Gdata.vehicle_brand = pendingInvoice.getVehicle().getCar_brand();
                            Gdata.vehicle_model = pendingInvoice.getVehicle().getCar_model();
                            Gdata.plate_ar_num = pendingInvoice.getVehicle().getCar_plate_numbers_ar();
                            Gdata.plate_en_num = pendingInvoice.getVehicle().getCar_plate_numbers_en();
                            Gdata.plate_ar_let = pendingInvoice.getVehicle().getCar_plate_letters_ar();
                            Gdata.plate_en_let = pendingInvoice.getVehicle().getCar_plate_letters_en();

                            startActivity(new Intent(CartActivity.this, TimerActivity.class));
                        }

                        @Override
                        public void onError(ApiMessage error, String message) {
                            mkLoader.setVisibility(View.INVISIBLE);
                            if (error == ApiMessage.UNAUTHENTICATED) DialogHelper.showSessionExpiredDialog(CartActivity.this, message);
                            else if (error == ApiMessage.ERROR) DialogHelper.errorBottomSheetDialog(CartActivity.this, message);
                            else DialogHelper.errorBottomSheetDialog(CartActivity.this, CartActivity.this.getString(R.string.wentwrong));
                        }
                    });
        } else
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));

    }
    //endregion

    //region activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any result with data from request 200 is treated as a
        // DamageBattery to add.
        if (requestCode == 200 && data != null) {
            DamageBattery damageBattery = (DamageBattery) data.getSerializableExtra("damageBattery");
            mCtTotal.addDamageBattery(damageBattery);
        }
    }
    //endregion

    @Override
    public void onQuantityCallBack(int quantity) {
        // Forwards the quantity picked in the dialog to CustomTotal.
        mCtTotal.addNewQuantity(quantity);
    }
}
