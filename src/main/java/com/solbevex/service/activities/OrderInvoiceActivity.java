/*
 * Loads one order's invoice from the server by the id passed in the intent and shows it. initView
 * binds the header, the vehicles list and the totals list. orderTotal then requests the invoice in
 * the current language while the content is hidden behind a loader. On success, initOrderInfo
 * fills the header, both adapters and the total. On error, a dialog matched to the error type is
 * shown.
 */
package com.solbevex.service.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.OrderInvoiceAdapter;
import com.solbevex.service.adapters.OrderTotalAdapter;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Order;
import com.tuyenmonkey.mkloader.MKLoader;

public class OrderInvoiceActivity extends BaseActivity {

    private MKLoader mkLoader;
    private NestedScrollView mNScroll;
    /**
     * Both adapters are created with the activity and attached in initView, so initOrderInfo only
     * has to add items to them.
     */
    private final OrderInvoiceAdapter mVehicleAdapter = new OrderInvoiceAdapter();
    private final OrderTotalAdapter mTotalAdapter = new OrderTotalAdapter();

    private TextView mTvName, mTvDate, mTvProductsUsed, mTvTotal, mTvTotalTitle, mTvOrderNo, mTvTime;
    private View mVLine;

    /**
     * Replaced in onCreate by the intent extra; if the extra is missing the value becomes null and
     * is sent that way.
     */
    private String mOrderId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_invoice);

        mOrderId = getIntent().getStringExtra(Gdata.KEY_ORDER);

        initView();
        orderTotal();
    }

    private void initView() {
        mkLoader = findViewById(R.id.mkLoader);
        mNScroll = findViewById(R.id.nScroll);
        View vOrder = findViewById(R.id.vOrder);
        mTvName = vOrder.findViewById(R.id.tvName);
        mTvOrderNo = vOrder.findViewById(R.id.tvOrderNo);
        mTvTime = vOrder.findViewById(R.id.tvTime);
        mTvDate = vOrder.findViewById(R.id.tvDate);
        mTvProductsUsed = vOrder.findViewById(R.id.tvProductsUsed);
        mVLine = vOrder.findViewById(R.id.vLine);

        View vTotal = findViewById(R.id.vTotal);
        TextView tvTotalSAR = vTotal.findViewById(R.id.tvTotalSAR);
        mTvTotal = vTotal.findViewById(R.id.tvTotalAmount);
        mTvTotalTitle = vTotal.findViewById(R.id.tvTotal);

        vehicleRecyclerView();
        totalRecyclerView(vTotal);

        // The currency label is set locally from Utils and does not come from the invoice
        // response.
        tvTotalSAR.setText(Utils.getCurrency(this));
    }

    private void initOrderInfo(Order order) {

        mTvName.setText(order.getName());
        mTvOrderNo.setText(order.getId());
        mTvTime.setText(order.getTime());
        mTvDate.setText(order.getDate());
        // The products-used field shows the order address here, restyled in grey at 14 sp.
        mTvProductsUsed.setText(order.getAddress());
        mTvProductsUsed.setTextColor(ContextCompat.getColor(this, R.color.grey_dark));
        mTvProductsUsed.setTextSize(14);
        mVehicleAdapter.addItems(order.getOrderVehicles());
        mTotalAdapter.addItems(order.totals());
        mTvTotal.setText(order.getOrderTotal());

        // An empty address hides both the field and its separator line; a null address would throw
        // here.
        if (order.getAddress().isEmpty()){
            mVLine.setVisibility(View.GONE);
            mTvProductsUsed.setVisibility(View.GONE);
        }

        // A non-zero discount changes the total title to mention both VAT and discount; otherwise
        // the layout's title stays.
        if (order.getDiscount().doubleValue() != 0.0)
            mTvTotalTitle.setText(getString(R.string.total_after_vat_and_discount));
    }

    private void vehicleRecyclerView() {
        RecyclerView vehicleRecyclerView = findViewById(R.id.rvVehicles);
        vehicleRecyclerView.setHasFixedSize(true);
        vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vehicleRecyclerView.setAdapter(mVehicleAdapter);
        // Nested scrolling is off for both lists so that the outer NestedScrollView scrolls the
        // whole invoice as one page.
        vehicleRecyclerView.setNestedScrollingEnabled(false);
    }

    private void totalRecyclerView(View view) {
        RecyclerView totalRecyclerView = view.findViewById(R.id.rvSubTotal);
        totalRecyclerView.setHasFixedSize(true);
        totalRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        totalRecyclerView.setAdapter(mTotalAdapter);
        totalRecyclerView.setNestedScrollingEnabled(false);
    }

    private void orderTotal() {
        if (Utils.checkInternetConnection(this)) {
            mkLoader.setVisibility(View.VISIBLE);
            // Content stays hidden until a response arrives, so half-filled views are never shown.
            mNScroll.setVisibility(View.INVISIBLE);
            RetrofitApi retrofitApi = RetrofitApi.getInstance();
            retrofitApi.dataApi(retrofitApi.getUserService().orderInvoice(mOrderId, Preferences.getInstance().getLanguage()),
                    new OnCallApiListener<Order>() {
                        @Override
                        public void onSuccess(Order order, String message) {
                            // Callbacks can arrive after the activity is destroyed; the guard
                            // skips touching its views in that case.
                            if (!isDestroyed()) {
                                initOrderInfo(order);
                                mkLoader.setVisibility(View.INVISIBLE);
                                mNScroll.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(ApiMessage status, String message) {
                            if (!isDestroyed()) {
                                mkLoader.setVisibility(View.INVISIBLE);
                                // The content is shown again on error too, with the header and
                                // lists left empty.
                                mNScroll.setVisibility(View.VISIBLE);
                                try {
                                    // An expired session shows the session dialog; an ERROR status
                                    // shows the server's message, and any other status shows a
                                    // generic error string. Exceptions thrown while showing the
                                    // dialog are caught and printed.
                                    if (status == ApiMessage.UNAUTHENTICATED)
                                        DialogHelper.showSessionExpiredDialog(OrderInvoiceActivity.this, message);

                                    else DialogHelper.errorBottomSheetDialog(OrderInvoiceActivity.this,
                                            (status == ApiMessage.ERROR) ? message :
                                                    getString(R.string.wentwrong));
                                    mkLoader.setVisibility(View.INVISIBLE);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            if (!isDestroyed())
                DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }
}
