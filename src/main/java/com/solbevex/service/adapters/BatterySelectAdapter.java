/*
 * Supplies the row half of PaginationAdapter: itemCount, addCreateViewHolder and addBindViewHolder
 * work on the caller's list, and the base class adds the loading row after those rows. Pages are
 * appended with addItems and the list is emptied with clearItems, both redrawing all rows. Each
 * row shows a battery's title, price and currency, and a tap passes that battery to the callback.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.helper.PaginationAdapter;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.DamageBattery;

import java.util.ArrayList;

/**
 * Paged list of the old batteries that can be taken in exchange; a tap picks one.
 */
public class BatterySelectAdapter extends PaginationAdapter {
    /**
     * The caller's list, also handed to the base class, which ignores it; this field is what the
     * counts and binds read.
     */
    private final ArrayList<DamageBattery> mList;
    private final OnItemAdapterClickListener<DamageBattery> mCallback;

    public BatterySelectAdapter(ArrayList<DamageBattery> mList, OnItemAdapterClickListener<DamageBattery> callback) {
        super(mList);
        this.mList = mList;
        this.mCallback = callback;
    }

    /**
     * Pages are appended as they arrive, with no duplicate check, so a page loaded twice repeats
     * its rows.
     */
    public void addItems(ArrayList<DamageBattery> mList) {
        this.mList.addAll(mList);
        setNotify();
    }

    public void clearItems() {
        this.mList.clear();
        setNotify();
    }

    public void setNotify() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder addCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_battery_select, parent, false));
    }

    @Override
    public int itemCount() {
        // Counts real rows only; the base class adds one for the loader, so 10 batteries with the
        // loader shown make 11 rows.
        return mList.size();
    }

    /**
     * The cast holds because addItemViewType returns 0 for every position, so every holder bound
     * here came from addCreateViewHolder.
     */
    @Override
    public void addBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindView(mList.get(position));
    }

    @Override
    public int addItemViewType(int position) {
        // A single row type; 0 never clashes with the loader's -1.
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final TextView mTvPrice;
        private final TextView mTvSar;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mTvSar = itemView.findViewById(R.id.tvSar);
        }

        private void bindView(DamageBattery battery) {
            mTvName.setText(battery.getTitle());
            mTvPrice.setText(Utils.getLiter2decimal(battery.getPrice()));
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));
            itemView.setOnClickListener(v -> mCallback.onItemClicked(battery));
        }
    }
}
