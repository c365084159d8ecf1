/*
 * Loads one order's details from the user service and shows the customer, order number, product
 * count, date, time, total and product lines in a dialog. The order id arrives as the fragment
 * tag. onViewCreated binds the views first and then sends a single request, together with the
 * current language from preferences. A loader overlay covers the wait. Success fills the texts and
 * the product adapter. Errors show the no-data text, the session-expired dialog or an error bottom
 * sheet.
 */
package com.solbevex.service.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.OrderProductAdapter;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.OrderDetails;

public class OrderDetailsDialog extends DialogFragment {

    private TextView mTvCustomerName, mTvOrderNo, mTvProductsCount, mTvDate, mTvTime, mTvTotal, mTvNoDataFound;
    private FrameLayout mFlLoader;
    /**
     * Created with the fragment and attached in initView, so items added later in initData reach
     * the list.
     */
    private final OrderProductAdapter mAdapter = new OrderProductAdapter();

    /**
     * The default "0" is replaced by the tag in onViewCreated before any request is made.
     */
    private String mOrderId = "0";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_order_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment tag carries the order id
        mOrderId = getTag();
        // Views must be bound before the request starts, because both callbacks write to them.
        initView(view);
        orderDetails();
    }

    private void initView(View view) {
        mTvCustomerName = view.findViewById(R.id.tvName);
        mTvOrderNo = view.findViewById(R.id.tvOrderNo);
        mTvProductsCount = view.findViewById(R.id.tvProductsCount);
        mTvDate = view.findViewById(R.id.tvDate);
        mTvTime = view.findViewById(R.id.tvTime);
        mTvTotal = view.findViewById(R.id.tvTotal);
        TextView tvSar = view.findViewById(R.id.tvSar);
        mTvNoDataFound = view.findViewById(R.id.tvNoDataFound);
        mFlLoader = view.findViewById(R.id.flLoader);
        RecyclerView rvOrderDetails = view.findViewById(R.id.rvOrderProducts);
        rvOrderDetails.setHasFixedSize(true);
        rvOrderDetails.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the enclosing scrolling parent handles scrolling for the
        // product list.
        rvOrderDetails.setNestedScrollingEnabled(false);
        rvOrderDetails.setAdapter(mAdapter);
        // The currency label comes from Utils for the current context, not from the order data.
        tvSar.setText(Utils.getCurrency(getContext()));
    }

    /**
     * Called only from the success callback while attached; the product lines are passed to the
     * adapter through addItems.
     */
    private void initData(OrderDetails orderDetails) {
        mTvCustomerName.setText(orderDetails.getName());
        mTvOrderNo.setText(orderDetails.getId());
        mTvProductsCount.setText(orderDetails.getProductCount());
        mTvDate.setText(orderDetails.getDate());
        mTvTime.setText(orderDetails.getTime());
        mTvTotal.setText(orderDetails.getTotal());
        mAdapter.addItems(orderDetails.getOrderProducts());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes 0.95 to the window helper, where the code dialogs use its default form.
        Utils.setWindowLayoutForDialog(getDialog(), 0.95);
    }

    private void orderDetails() {
        // A detached fragment sends no request and shows nothing.
        if (isAdded()) {
            // When offline, an error sheet replaces the request, and the loader is never shown.
            if (Utils.checkInternetConnection(getContext())) {
                this.mFlLoader.setVisibility(View.VISIBLE);
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().orderProducts(mOrderId, Preferences.getInstance().getLanguage()), new OnCallApiListener<OrderDetails>() {
                    @Override
                    public void onSuccess(OrderDetails orderDetails, String message) {
                    // A reply that arrives after the dialog has closed leaves the views untouched.
                    if (isAdded()) {
                        initData(orderDetails);
                        mFlLoader.setVisibility(View.INVISIBLE);
                    }
                    }

                    @Override
                    public void onError(ApiMessage apiMessage, String message) {
                    if (isAdded()){
                        // The loader is hidden first so it does not cover the error UI chosen
                        // below.
                        mFlLoader.setVisibility(View.INVISIBLE);
                        try {
                            // EMPTY_DATA only reveals the no-data text and keeps the dialog open.
                            // ERROR shows the server's message, and any other type shows the
                            // generic text.
                            if (apiMessage == ApiMessage.EMPTY_DATA)
                                mTvNoDataFound.setVisibility(View.VISIBLE);
                            else if (apiMessage == ApiMessage.UNAUTHENTICATED)
                                DialogHelper.showSessionExpiredDialog(getActivity(), message);
                            else if (apiMessage == ApiMessage.ERROR)
                                DialogHelper.errorBottomSheetDialog(OrderDetailsDialog.this, message);
                            else
                                DialogHelper.errorBottomSheetDialog(OrderDetailsDialog.this, getString(R.string.wentwrong));
                            mFlLoader.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
                });
            } else {
            if (isAdded()){
                DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
            }
            }
        }
    }
}
