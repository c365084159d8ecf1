/*
 * Loads one order's vehicles from the API and lets the user pick a vehicle to continue work on.
 * onCreate reads the order id from the intent, binds the header views and the list, then starts
 * the request. On success, initAdapter fills the header and the list. Tapping a vehicle stores the
 * order id and the order in Preferences, then opens PendingDetailsActivity for pending vehicles or
 * NFCActivity for the others.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.adapters.OrderVehicleAdapter;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.fragments.dialogs.OrderDetailsDialog;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Order;
import com.solbevex.service.models.OrderVehicle;
import com.tuyenmonkey.mkloader.MKLoader;

public class OrderProcessActivity extends BaseActivity implements OnItemAdapterClickListener<OrderVehicle> {

    /**
     * Built when the field is initialised, with this activity as the click listener, so taps on
     * rows reach onItemClicked.
     */
    private final OrderVehicleAdapter mAdapter = new OrderVehicleAdapter(this);

    private MKLoader mkLoader;
    private TextView mTvNoDataFound;
    private String mOrderId = "0";
    /**
     * Stays an empty Order until a successful response; initAdapter then replaces it with the
     * server's Order.
     */
    private Order mOrder = new Order();
    private TextView mTvName, mTvOrderNo, mTvTime, mTvDate, mTvProductsUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_process);

        // Must be read before orderVehicle runs, because the request is sent with this id.
        mOrderId = getIntent().getStringExtra(Gdata.KEY_ORDER);
        // Views are bound before the request starts, because orderVehicle and its callbacks use
        // mkLoader and mTvNoDataFound directly.
        initView();
        initRecyclerView();
        orderVehicle();
    }

    private void initView() {
        mkLoader = findViewById(R.id.mkLoader);
        mTvNoDataFound = findViewById(R.id.tvNoDataFound);
        // The header TextViews belong to the included vOrder layout, so they are looked up inside
        // it.
        View vOrder = findViewById(R.id.vOrder);
        mTvName = vOrder.findViewById(R.id.tvName);
        mTvOrderNo = vOrder.findViewById(R.id.tvOrderNo);
        mTvTime = vOrder.findViewById(R.id.tvTime);
        mTvDate = vOrder.findViewById(R.id.tvDate);
        mTvProductsUsed = vOrder.findViewById(R.id.tvProductsUsed);
    }

    private void initRecyclerView() {
        RecyclerView rvVehicles = findViewById(R.id.rvVehicles);
        rvVehicles.setHasFixedSize(true);
        rvVehicles.setLayoutManager(new LinearLayoutManager(this));
        rvVehicles.setAdapter(mAdapter);
    }

    private void initOrderInfo() {
        mTvName.setText(mOrder.getName());
        mTvOrderNo.setText(mOrder.getId());
        mTvTime.setText(mOrder.getTime());
        mTvDate.setText(mOrder.getDate());
        // The order id is passed as the DialogFragment tag argument of show.
        mTvProductsUsed.setOnClickListener(v ->
                new OrderDetailsDialog().show(getSupportFragmentManager(), mOrder.getId()));
    }

    private void initAdapter(Order order) {
        mOrder = order;
        // When the returned order's id is "0", setOrderId is given the id that came with the
        // intent.
        if (mOrder.getId().equals("0"))
            mOrder.setOrderId(mOrderId);

        // The header is filled before the rows are added to the adapter.
        initOrderInfo();
        mAdapter.addItems(mOrder.getOrderVehicles());
    }

    private void orderVehicle() {
        // When offline, only an error sheet is shown; the loader is never made visible and no
        // request is sent.
        if (!Utils.checkInternetConnection(OrderProcessActivity.this)) {
            if (!isDestroyed())
                DialogHelper.errorBottomSheetDialog(OrderProcessActivity.this, getString(R.string.Networkconnectionfailed));
            return;
        }

        mkLoader.setVisibility(View.VISIBLE);

        // The request carries the order id and the stored language. Its result arrives later in
        // one of the two callbacks below.
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().orderVehicles(mOrderId, Preferences.getInstance().getLanguage()), new OnCallApiListener<Order>() {
            @Override
            public void onSuccess(Order data, String message) {
                // The response can arrive after the screen is destroyed. This guard keeps the
                // callback from touching views or opening dialogs in that case.
                if (!isDestroyed()) {
                    initAdapter(data);
                    mkLoader.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                if (!isDestroyed()) {
                    mkLoader.setVisibility(View.INVISIBLE);
                    try {
                        // EMPTY_DATA shows the inline no-data label instead of a dialog.
                        // UNAUTHENTICATED opens the session-expired dialog. ERROR shows the server
                        // message, and any other value shows the generic text.
                        if (apiMessage == ApiMessage.EMPTY_DATA) {
                            mTvNoDataFound.setVisibility(View.VISIBLE);
                        } else if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                            DialogHelper.showSessionExpiredDialog(OrderProcessActivity.this, message);
                        } else {
                            DialogHelper.errorBottomSheetDialog(OrderProcessActivity.this, apiMessage == ApiMessage.ERROR ? message : getString(R.string.wentwrong));
                        }
                        mkLoader.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClicked(OrderVehicle orderVehicle) {
        // Both values are saved before navigating. PendingDetailsActivity and
        // ProcessConfirmationActivity read the order id back: a non-empty id hides their edit
        // buttons.
        Preferences.getInstance().saveOrderId(mOrderId);
        Preferences.getInstance().saveOrder(mOrder);
        // For pending vehicles, KEY_CONTINUE is true, so PendingDetailsActivity calls fillTheCart
        // with openTimer in its onCreate and opens TimerActivity at once.
        if (orderVehicle.getOrderStatus().equals(Gdata.ORDER_STATUS_PENDING)) {
            startActivity(new Intent(this, PendingDetailsActivity.class)
                    .putExtra(Gdata.KEY_PENDING, orderVehicle.getPendingInvoice())
                    .putExtra(Gdata.KEY_CONTINUE, true));
        } else {
            // The vehicle is written to Preferences only when ACCESS_PROCESS is set; NFCActivity
            // opens in both cases.
            if (Gdata.ACCESS_PROCESS)
                Preferences.getInstance().saveVehicle(orderVehicle.getVehicle());

            startActivity(new Intent(this, NFCActivity.class));
        }
    }
}
