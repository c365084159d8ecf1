/*
 * Keeps its own list, filled with addItems and emptied with clearItems, plus at most one chosen
 * fuel in mSelected. Each bind marks the row whose fuel is that very object. A tap records the
 * fuel, redraws every row so the old mark is cleared, and then reports the fuel.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.models.Fuel;

import java.util.ArrayList;

/**
 * The fuel types, one of which can be chosen.
 */
public class FuelAdapter extends RecyclerView.Adapter<FuelAdapter.ViewHolder> {
    private final ArrayList<Fuel> mList = new ArrayList<>();
    private final OnItemAdapterClickListener<Fuel> mCallback;
    /**
     * Compared by reference, so after clearItems and a reload with new Fuel objects no row is
     * marked, even though this still holds the old object.
     */
    private Fuel mSelected;

    public FuelAdapter(OnItemAdapterClickListener<Fuel> callback) {
        this.mCallback = callback;
    }

    public void addItems(ArrayList<Fuel> list) {
        // Copies the element references into the adapter's own list, so later changes to the
        // passed list do not show here.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fuel, parent, false));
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

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
        }

        private void bindView(Fuel fuel) {
            mTvName.setText(fuel.getTitle());
            // While mSelected is null, which holds until the first tap, no row is marked.
            itemView.setSelected(fuel == mSelected);
            itemView.setOnClickListener(v -> {
                mSelected = fuel;
                // A full redraw is needed because the previously chosen row is not tracked by
                // position.
                notifyDataSetChanged();
                mCallback.onItemClicked(fuel);
            });
        }
    }
}
