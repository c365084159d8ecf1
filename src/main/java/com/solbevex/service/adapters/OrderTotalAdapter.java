/*
 * Lists the lines of an order total, each with a label, the currency and a price. The label comes
 * from OrderTotal.getName(), used as the name of a string resource and looked up at bind time. The
 * same name decides the styling: the entry named discount_value is drawn bold and every other one
 * normal.
 */
package com.solbevex.service.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.OrderTotal;

import java.util.ArrayList;
import java.util.List;

public class OrderTotalAdapter extends RecyclerView.Adapter<OrderTotalAdapter.OrderTotalHolder> {
    private final List<OrderTotal> mList;

    public OrderTotalAdapter() {
        mList = new ArrayList<>();
    }

    public void addItems(List<OrderTotal> mList) {
        this.mList.clear();
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public OrderTotalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderTotalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_order_total, parent, false));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(OrderTotalHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    public static class OrderTotalHolder extends RecyclerView.ViewHolder {
        // Views
        private final TextView mTvName;
        private final TextView mTvSar;
        private final TextView mTvPrice;

        public OrderTotalHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvSar = itemView.findViewById(R.id.tvSar);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
        }

        private void bindView(OrderTotal orderTotal) {
            mTvName.setText(getStringResourceByName(orderTotal.getName()));
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));
            mTvPrice.setText(Utils.getLiter2decimal(orderTotal.getPrice()));
            boolean isDiscount = orderTotal.getName().equals("discount_value");
            // The style is set both ways on every bind because holders are recycled; setting only
            // bold would leave a reused row bold.
            addTextStyle(isDiscount ? Typeface.BOLD : Typeface.NORMAL);
        }

        private void addTextStyle(int style) {
            // Passing the current typeface keeps the font family and changes only the style.
            mTvName.setTypeface(mTvName.getTypeface(), style);
            mTvSar.setTypeface(mTvSar.getTypeface(), style);
            mTvPrice.setTypeface(mTvPrice.getTypeface(), style);
        }

        private String getStringResourceByName(String aString) {
            String packageName = itemView.getContext().getPackageName();
            // The name must match a string resource in the app package; getIdentifier returns 0
            // when none matches, and getString then throws Resources.NotFoundException.
            int resId = itemView.getContext().getResources().getIdentifier(aString, "string", packageName);
            return itemView.getContext().getString(resId);
        }
    }
}
