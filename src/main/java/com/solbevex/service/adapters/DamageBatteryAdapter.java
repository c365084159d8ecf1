/*
 * Renders one row for each entry of the caller's list; each entry is either an empty slot or a
 * chosen old battery. An empty slot shows a prompt, with no price and no delete icon; a chosen
 * battery shows its title and its price as a deduction. Unless the list is read-only, a tap on the
 * row or on the delete icon goes through onClicked, which reports the battery and then its
 * position. The delete icon first sets action 2 on the battery, so the listener can tell a removal
 * from a choice.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.DamageBattery;

import java.util.List;

/**
 * The old batteries taken for a battery in the cart, one row per unit. A slot asks for a battery
 * (an empty one has id "0"); a chosen one can be removed (action 2). Read-only rows do nothing.
 */
public class DamageBatteryAdapter extends RecyclerView.Adapter<DamageBatteryAdapter.ViewHolder> {
    /**
     * The caller's list, which the adapter never changes; the listener's owner adds or removes
     * slots and notifies.
     */
    private final List<DamageBattery> mList;
    private final boolean mIsReadOnly;
    private final OnPositionAdapterClickListener<DamageBattery> mCallback;

    public DamageBatteryAdapter(List<DamageBattery> list, boolean isReadOnly, OnPositionAdapterClickListener<DamageBattery> callback) {
        this.mList = list;
        this.mIsReadOnly = isReadOnly;
        this.mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_damage_battery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final TextView mTvPrice;
        private final ImageView mIvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mIvDelete = itemView.findViewById(R.id.ivDelete);
        }

        private void bindView(DamageBattery battery) {
            // equals is called on the id, so every entry needs a non-null id.
            boolean isEmpty = battery.getId().equals("0");
            mTvName.setText(isEmpty ? itemView.getContext().getString(R.string.choose_old_battery) : battery.getTitle());
            // The price text is a minus sign and a space, the formatted price, a space and the
            // currency, which shows it as an amount taken off.
            mTvPrice.setText(isEmpty ? "" : "- " + Utils.getLiter2decimal(battery.getPrice()) + " " + Utils.getCurrency(itemView.getContext()));
            // The delete icon shows only for a chosen battery in an editable list.
            mIvDelete.setVisibility(isEmpty || mIsReadOnly ? View.GONE : View.VISIBLE);
            // mIsReadOnly is final, so rows of one adapter never get listeners in one bind and
            // need them cleared in another.
            if (mIsReadOnly) return;
            itemView.setOnClickListener(v -> onClicked(battery));
            mIvDelete.setOnClickListener(v -> {
                // Set on the battery object itself, so the entry keeps action 2 after the callback
                // unless the listener resets it.
                battery.setAction(2);
                onClicked(battery);
            });
        }

        /** The position follows the click: the cart's listener starts each choice at slot 0. */
        private void onClicked(DamageBattery battery) {
            // Read before the callbacks run, since they may change the list; it is NO_POSITION
            // (-1) if the row has left the adapter.
            int position = getAdapterPosition();
            mCallback.onItemClicked(battery);
            mCallback.onAdapterPosition(position);
        }
    }
}
