/*
 * Lists order products by name and quantity in rows inflated from item_order_product. addItems
 * replaces the whole content and refreshes every row, so each call shows exactly the list passed
 * in, and an empty list clears the view.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.models.OrderProduct;

import java.util.ArrayList;
import java.util.List;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder> {
    private final List<OrderProduct> mList;

    public OrderProductAdapter() {
        mList = new ArrayList<>();
    }

    public void addItems(List<OrderProduct> mList) {
        this.mList.clear();
        // References are copied into the adapter's own list, so later adds or removes on the
        // caller's list do not reach the view until addItems is called again.
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public OrderProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderProductHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class OrderProductHolder extends RecyclerView.ViewHolder {
        // Views
        private final TextView mTvName;
        private final TextView mTvQuantity;

        public OrderProductHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvQuantity = itemView.findViewById(R.id.tvQuantity);
        }

        private void bindView(OrderProduct orderProduct) {
            mTvName.setText(orderProduct.getName());
            mTvQuantity.setText(orderProduct.getQuantity());
        }
    }
}
