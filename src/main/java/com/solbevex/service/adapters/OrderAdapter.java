/*
 * Shows orders as cards whose buttons and labels depend on one order type shared by all rows. Both
 * buttons call the same callback and set the order's details flag to tell them apart: true for the
 * details button, false for the action button. setOrderType does not redraw, so rows pick up a new
 * type only after setNotify or addItems. addItems replaces the whole list.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    private final List<Order> mList = new ArrayList<>();
    /**
     * Receives the order from either button; its details flag shows which one was pressed.
     */
    private final OnItemAdapterClickListener<Order> mCallback;
    /**
     * Orders are treated as new until setOrderType changes the type.
     */
    private String mOrderType = Gdata.ORDER_NEW;

    public OrderAdapter(OnItemAdapterClickListener<Order> callback) {
        this.mCallback = callback;
    }

    /**
     * Clears before adding, so each call replaces the orders shown rather than appending to them.
     */
    public void addItems(List<Order> list) {
        mList.clear();
        mList.addAll(list);
        setNotify();
    }

    public void clearItems() {
        mList.clear();
        setNotify();
    }

    /**
     * Stores the type for later binds only, and already bound rows keep their old labels until the
     * next notify.
     */
    public void setOrderType(String orderType) {
        mOrderType = orderType;
    }


    public void setNotify() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new OrderHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class OrderHolder extends RecyclerView.ViewHolder {

        private final TextView mTvName;
        private final TextView mTvDate;
        private final TextView mTvOrderNo;
        private final TextView mTvVehicleCount;
        private final TextView mTvTotal;
        private final TextView mTvSar;
        private final TextView mTvOrderDetails;
        private final TextView mTvAction;
        private final View mVLine;
        private final ImageView mIvMapDirection;


        public OrderHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvDate = itemView.findViewById(R.id.tvDate);
            mTvOrderNo = itemView.findViewById(R.id.tvOrderNo);
            mTvVehicleCount = itemView.findViewById(R.id.tvVehicleCount);
            mTvTotal = itemView.findViewById(R.id.tvTotal);
            mTvSar = itemView.findViewById(R.id.tvSar);
            mTvOrderDetails = itemView.findViewById(R.id.tvOrderDetails);
            mTvAction = itemView.findViewById(R.id.tvAction);
            mIvMapDirection = itemView.findViewById(R.id.ivMapDirection);
            mVLine = itemView.findViewById(R.id.vLineThree);

        }

        public void bindView(Order item) {
            // Date and time are joined with one space into a single label.
            String dateTime = item.getDate() + " " + item.getTime();

            mTvName.setText(item.getName());
            mTvDate.setText(dateTime);
            mTvOrderNo.setText(item.getId());
            mTvVehicleCount.setText(item.getVehicleCount());
            mTvTotal.setText(item.getTotal());
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));

            // A details flag of true marks the second button, which is labelled reject for confirm
            // orders.
            mTvOrderDetails.setOnClickListener(view -> {
                item.setDetails(true);
                mCallback.onItemClicked(item);
            });

            // A details flag of false marks the main action, whose label depends on the order
            // type.
            mTvAction.setOnClickListener(view -> {
                item.setDetails(false);
                mCallback.onItemClicked(item);
            });

            // The direction icon shows only for new orders whose lat and lng both differ from the
            // text "0.0". The comparison is on strings, so "0" or "0.00" count as coordinates, and
            // lat "24.7" with lng "0.0" hides the icon. INVISIBLE keeps its space.
            boolean showDirection = mOrderType.equals(Gdata.ORDER_NEW) && !item.getLat().equals("0.0") && !item.getLng().equals("0.0");
            mIvMapDirection.setVisibility(showDirection ? View.VISIBLE : View.INVISIBLE);
            mIvMapDirection.setOnClickListener(view -> {
                Utils.directionFromCurrentMap(itemView.getContext(), item.getLat(), item.getLng());
            });


            // The details button and its separator line are shown only for new orders and removed
            // from the layout for every other type.
            mTvOrderDetails.setVisibility(mOrderType.equals(Gdata.ORDER_NEW) ? View.VISIBLE : View.GONE);
            mVLine.setVisibility(mOrderType.equals(Gdata.ORDER_NEW) ? View.VISIBLE : View.GONE);

            // Confirm orders show approval, new orders show start process, in-progress orders show
            // continue process, and any other type shows invoice.
            if (mOrderType.equals(Gdata.ORDER_CONFIRM)) {
                mTvAction.setText(itemView.getContext().getString(R.string.approval));
                mTvOrderDetails.setText(itemView.getContext().getString(R.string.reject));
            } else if (mOrderType.equals(Gdata.ORDER_NEW)) {
                mTvAction.setText(itemView.getContext().getString(R.string.start_process));
            } else if (mOrderType.equals(Gdata.ORDER_IS_PROGRESS)) {
                mTvAction.setText(itemView.getContext().getString(R.string.continue_process));
            } else {
                mTvAction.setText(itemView.getContext().getString(R.string.invoice));
            }
        }

    }
}
