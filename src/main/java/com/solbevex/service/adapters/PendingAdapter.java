/*
 * Lists pending invoices as vehicle rows for PaginationAdapter by filling in the base class's
 * create, count, bind and view-type hooks. The adapter keeps the very list the caller passes in
 * and also hands it to the base constructor. addItems appends to that list instead of replacing
 * it, so each page of results grows the same list.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.helper.PaginationAdapter;
import com.solbevex.service.models.PendingInvoice;

import java.util.ArrayList;

public class PendingAdapter extends PaginationAdapter {

    private final ArrayList<PendingInvoice> mList;
    private final OnItemAdapterClickListener<PendingInvoice> mCallback;

    /**
     * The list must not be null, since it is kept by reference and later appended to.
     */
    public PendingAdapter(ArrayList<PendingInvoice> mList, OnItemAdapterClickListener<PendingInvoice> callback) {
        super(mList);
        this.mList = mList;
        this.mCallback = callback;
    }

    public void addItems(ArrayList<PendingInvoice> mList) {
        this.mList.addAll(mList);
        setNotify();
    }

    public void setNotify() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder addCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending, parent, false));
    }

    @Override
    public int itemCount() {
        return mList.size();
    }

    /**
     * The click lambda captures the bound position, so it reports whatever item sits at that index
     * in mList when the click happens.
     */
    @Override
    public void addBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name_item.setText(mList.get(position).getVehicle().getCar_brand());
        viewHolder.item_model.setText(mList.get(position).getVehicle().getCar_model());
        viewHolder.cvPlate.addVehicle(mList.get(position).getVehicle());
        viewHolder.all_item_view.setOnClickListener(v -> {
            mCallback.onItemClicked(mList.get(position));
        });
    }

    @Override
    public int addItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name_item;
        private final TextView item_model;
        private final CustomPlate cvPlate;
        LinearLayout all_item_view;
        private final ImageView img_item;
        private final ImageView img_type_item;

        public ViewHolder(View itemView) {
            super(itemView);
            all_item_view = itemView.findViewById(R.id.all_item_view);
            name_item = itemView.findViewById(R.id.name_item);
            item_model = itemView.findViewById(R.id.item_model);
            cvPlate = itemView.findViewById(R.id.cvPlate);
            img_item = itemView.findViewById(R.id.img_item);
            img_type_item = itemView.findViewById(R.id.img_type_item);
        }
    }
}
