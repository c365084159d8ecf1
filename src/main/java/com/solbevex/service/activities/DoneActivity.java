/*
 * Closing screen of a service flow: it deletes stored images, clears the saved cart and vehicle,
 * and offers two ways to continue. With no saved order id it shows the plain done view. With an
 * order id it shows the success layout, plus either only the invoice button (last order) or only a
 * next-vehicle button. Both buttons leave through finishAffinity, which also closes the earlier
 * screens in the task.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;

public class DoneActivity extends BaseActivity {

    String mOrderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);

        mOrderId = Preferences.getInstance().getOrderId();

        Button btnStartNew = findViewById(R.id.btnStartNew);
        Button btnInvoice = findViewById(R.id.btnInvoice);

        btnStartNew.setOnClickListener(view -> newProcess());
        btnInvoice.setOnClickListener(view -> goToInvoicesScreen());

        Utils.deleteImages(this);

        if (!mOrderId.isEmpty()) {
            // Read before clearData, which resets only the cart and vehicle, not the order.
            boolean isLastOrder = Preferences.getInstance().getOrder().isLastOrder();
            findViewById(R.id.ivDone).setVisibility(View.INVISIBLE);
            findViewById(R.id.lSuccess).setVisibility(View.VISIBLE);
            btnStartNew.setText(getString(R.string.next_vehicle));
            if (isLastOrder) {
                btnStartNew.setVisibility(View.GONE);
            } else {
                btnInvoice.setVisibility(View.INVISIBLE);
            }
        }
        clearData();
    }

    private void goToInvoicesScreen() {

        // Only the extra's name varies, "from_done" without an order id and KEY_ORDER_OPEN with
        // one; the value is always ORDER_COMPLETE.
        final String key = mOrderId.isEmpty() ? "from_done" : Gdata.KEY_ORDER_OPEN;
        startActivity(new Intent(DoneActivity.this, MainActivity.class)
                .putExtra(key, Gdata.ORDER_COMPLETE)
                .putExtra(Gdata.KEY_ORDER, mOrderId));

        finishAffinity();
    }

    private void newProcess() {
        if (mOrderId.isEmpty()) {
            onBackPressed();
        } else {
            // Places MainActivity under OrderProcessActivity, so backing out of the next order
            // lands on the main screen.
            startActivities(new Intent[]{
                    new Intent(this, MainActivity.class).putExtra(Gdata.KEY_ORDER_OPEN, "true"),
                    new Intent(this, OrderProcessActivity.class).putExtra(Gdata.KEY_ORDER, mOrderId)});
            finishAffinity();
        }
    }

    private void clearData() {
        Preferences.getInstance().saveCart(new Cart());
        Preferences.getInstance().clearVehicle();
    }
}
