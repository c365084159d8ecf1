/*
 * Shows orders filtered by status, fetched from the server each time a status is chosen. The three
 * status tabs in mStatusTabs and the horizontal status list all call orders(key), which records
 * the key in mStatus, restyles the tabs and requests that status's orders. Replies fill the shared
 * OrderAdapter, or show the empty text or an error dialog. mStatus then decides what tapping an
 * order opens. When the arguments ask for the complete list, the fragment also opens that order's
 * invoice at once.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.activities.OrderInvoiceActivity;
import com.solbevex.service.activities.OrderProcessActivity;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.adapters.OrderAdapter;
import com.solbevex.service.adapters.OrderStatusAdapter;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.fragments.dialogs.OrderDetailsDialog;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Order;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OrdersFragment extends BaseFragment implements OnItemAdapterClickListener<Order> {

    /**
     * One adapter serves every status: each successful reply passes its list to addItems, and
     * EMPTY_DATA clears it.
     */
    private final OrderAdapter mAdapter = new OrderAdapter(this);

    /**
     * Maps each status key to its tab label; filled in initView. changeBackground highlights the
     * entry whose key equals mStatus.
     */
    private final Map<String, TextView> mStatusTabs = new HashMap<>();
    /**
     * The selected status; starts as new orders and is overwritten by every orders call, even one
     * that fails or finds no network.
     */
    private String mStatus = Gdata.ORDER_NEW;
    private TextView mTvNoOrdersYet;
    private MKLoader mkLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRecyclerView(view);
        statusRecyclerView(view);

        if (getArguments() != null) {
            String status = Gdata.ORDER_NEW;
            // Objects.equals tolerates a missing KEY_ORDER_OPEN value, which leaves the status at
            // new orders.
            if (Objects.equals(getArguments().getString(Gdata.KEY_ORDER_OPEN), Gdata.ORDER_COMPLETE)) {
                status = Gdata.ORDER_COMPLETE;
                // The invoice opens before the list loads, so the complete list is waiting behind
                // it when the user returns.
                startActivity(new Intent(getContext(), OrderInvoiceActivity.class)
                        .putExtra(Gdata.KEY_ORDER, getArguments().getString(Gdata.KEY_ORDER)));
            }
            orders(status);
        } else
            orders(Gdata.ORDER_NEW);
    }

    private void initView(View view) {
        TextView tvNewOrders = view.findViewById(R.id.tvNewOrders);
        TextView tvInProgress = view.findViewById(R.id.tvInProgress);
        TextView tvComplete = view.findViewById(R.id.tvComplete);
        mTvNoOrdersYet = view.findViewById(R.id.tvNoOrdersYet);
        mkLoader = view.findViewById(R.id.mkLoader);

        mStatusTabs.put(Gdata.ORDER_NEW, tvNewOrders);
        mStatusTabs.put(Gdata.ORDER_IS_PROGRESS, tvInProgress);
        mStatusTabs.put(Gdata.ORDER_COMPLETE, tvComplete);

        tvNewOrders.setOnClickListener(v -> orders(Gdata.ORDER_NEW));
        tvInProgress.setOnClickListener(v -> orders(Gdata.ORDER_IS_PROGRESS));
        tvComplete.setOnClickListener(v -> orders(Gdata.ORDER_COMPLETE));
    }

    private void initRecyclerView(View view) {
        RecyclerView rvOrders = view.findViewById(R.id.rvOrders);
        rvOrders.setHasFixedSize(true);
        rvOrders.setLayoutManager(new LinearLayoutManager(getContext()));
        rvOrders.setAdapter(mAdapter);
    }

    private void statusRecyclerView(View view) {
        RecyclerView rvOrderStatus = view.findViewById(R.id.rvOrderStatus);
        rvOrderStatus.setHasFixedSize(true);
        rvOrderStatus.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Status list items call orders with their own key. If that key has no tab,
        // changeBackground leaves all three tabs grey.
        rvOrderStatus.setAdapter(new OrderStatusAdapter(select -> orders(select.getKey())));
    }

    private void orders(final String key) {
        mStatus = key;
        // Tabs are restyled before the isAdded and network checks, so the chosen tab shows as
        // selected even when no request is sent.
        changeBackground();
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                // While a request is out the loader shows and the empty text hides; both reply
                // paths hide the loader again if the fragment is still added.
                mkLoader.setVisibility(View.VISIBLE);
                mTvNoOrdersYet.setVisibility(View.INVISIBLE);
                RetrofitApi.getInstance().dataApi(
                        RetrofitApi.getInstance().getUserService()
                                .orders(Preferences.getInstance().getLanguage(), mStatus, "1"),
                        new OnCallApiListener<ArrayList<Order>>() {
                            @Override
                            public void onSuccess(ArrayList<Order> orders, String message) {
                                if (isAdded()) {
                                    // Uses the captured key rather than mStatus, which may
                                    // already belong to a newer tap. If responses arrive out of
                                    // order, the last one to arrive fills the list.
                                    mAdapter.setOrderType(key);
                                    mAdapter.addItems(orders);
                                    mkLoader.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(ApiMessage apiMessage, String msg) {
                                if (isAdded()) {
                                    mkLoader.setVisibility(View.INVISIBLE);
                                    try {
                                        // EMPTY_DATA is handled as an empty list: rows left from
                                        // another status are cleared and the no-orders text is
                                        // shown.
                                        if (apiMessage == ApiMessage.EMPTY_DATA) {
                                            mAdapter.clearItems();
                                            mTvNoOrdersYet.setVisibility(View.VISIBLE);
                                        } else if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                                            // Expired sessions get the session dialog instead of
                                            // the error sheet.
                                            DialogHelper.showSessionExpiredDialog(getActivity(), msg);
                                        } else {
                                            // The server's msg is shown only for ApiMessage.ERROR;
                                            // any other failure type gets the generic wentwrong
                                            // string.
                                            DialogHelper.errorBottomSheetDialog(OrdersFragment.this,
                                                    apiMessage != ApiMessage.ERROR ? getString(R.string.wentwrong) : msg);
                                        }
                                        mkLoader.setVisibility(View.INVISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
            } else if (isAdded())
                DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }

    private void changeBackground() {
        // Example: with mStatus ORDER_IS_PROGRESS, tvInProgress turns white on the rounded
        // background and the other two turn grey with no background.
        for (Map.Entry<String, TextView> entry : mStatusTabs.entrySet()) {
            TextView textView = entry.getValue();
            if (entry.getKey().equals(mStatus)) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.white));
                textView.setBackground(ContextCompat.getDrawable(textView.getContext(), R.drawable.curved_twenty_five));
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.grey));
                textView.setBackground(null);
            }
        }
    }

    @Override
    public void onItemClicked(Order item) {
        // While mStatus is ORDER_CONFIRM, clicks open nothing. Otherwise an item flagged isDetails
        // opens the details dialog, tagged with the order id. Other items open the invoice for
        // complete orders, or the process screen for any other status.
        if (item.isDetails()) {
            if (!mStatus.equals(Gdata.ORDER_CONFIRM))
                new OrderDetailsDialog().show(getParentFragmentManager(), item.getId());
        } else if (!mStatus.equals(Gdata.ORDER_CONFIRM)) {
            if (mStatus.equals(Gdata.ORDER_COMPLETE)) {
                startActivity(new Intent(getContext(), OrderInvoiceActivity.class)
                        .putExtra(Gdata.KEY_ORDER, item.getId()));
            } else {
                startActivity(new Intent(getContext(), OrderProcessActivity.class)
                        .putExtra(Gdata.KEY_ORDER, item.getId()));
            }
        }
    }

}
