/*
 * Shows the saved cart's products and totals, then asks the server for the VAT settings. On
 * success the VAT rate and use-VAT flag are written into the cart, the cart is saved back to
 * Preferences and CustomTotal recalculates. Confirm opens CurrentOilProcessActivity without
 * finishing, so back returns to the cart.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.custom.CustomTotal;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.TotalBean;
import com.tuyenmonkey.mkloader.MKLoader;

public class OrderCartActivity extends BaseActivity {

    private CustomTotal mCtTotal;
    private Cart mCart;
    private MKLoader mkLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_cart);

        mCart = Preferences.getInstance().getCart();
        mCtTotal = findViewById(R.id.ctTotal);
        mkLoader = findViewById(R.id.mkLoader);

        // Totals are first drawn with the cart's saved VAT values; getVat recalculates them once
        // the server answers.
        mCtTotal.productsRecycler(mCart, null);

        findViewById(R.id.btnConfirm).setOnClickListener(view -> startActivity(new Intent(
                this,
                CurrentOilProcessActivity.class)
        ));

        getVat();
    }

    private void getVat() {
        if (Utils.checkInternetConnection(this)) {
            mkLoader.setVisibility(View.VISIBLE);

            RetrofitApi retrofitApi = RetrofitApi.getInstance();

            retrofitApi.dataApi(retrofitApi.getUserService().getVat(), new OnCallApiListener<TotalBean>() {
                @Override
                public void onSuccess(TotalBean bean, String message) {
                    // Saving the cart after the update lets later screens that read it from
                    // Preferences see the current VAT.
                    mCart.setVat(bean.getVat());
                    mCart.setUseVat(bean.isUse_vat());

                    Preferences.getInstance().saveCart(mCart);

                    mCtTotal.calculateAmount();
                    mkLoader.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(ApiMessage status, String message) {
                    // Only an expired session shows a dialog; other API errors just hide the
                    // loader and keep the totals computed from the saved cart.
                    if (status == ApiMessage.UNAUTHENTICATED)
                        DialogHelper.showSessionExpiredDialog(OrderCartActivity.this, message);

                    mkLoader.setVisibility(View.INVISIBLE);
                }
            });
        } else
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
    }
}
