/*
 * Lists the caller's countries with name, flag image and a tick for the chosen one. The tick
 * follows each Country's select flag. The adapter never changes that flag, so the caller has to
 * set it and notify the adapter for the tick to move. A tap only passes the country to the
 * callback.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.models.Country;

import java.util.List;

/**
 * The countries to log in to; the chosen one is marked.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    /**
     * Kept as passed, with no methods here to change it; any change comes from the caller, who
     * must notify afterwards.
     */
    private final List<Country> mList;
    private final OnItemAdapterClickListener<Country> mCallback;

    public CountryAdapter(List<Country> list, OnItemAdapterClickListener<Country> callback) {
        this.mList = list;
        this.mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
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
        private final ImageView mIvImage;
        private final TextView mTvName;
        private final ImageView mIvSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvImage = itemView.findViewById(R.id.ivImage);
            mTvName = itemView.findViewById(R.id.tvName);
            mIvSelect = itemView.findViewById(R.id.ivSelect);
        }

        private void bindView(Country country) {
            mTvName.setText(country.getTitle());
            Glide.with(itemView.getContext()).load(country.getIcon()).into(mIvImage);
            // INVISIBLE keeps the tick's space, so names line up whether or not a row is chosen.
            mIvSelect.setVisibility(country.isSelect() ? View.VISIBLE : View.INVISIBLE);
            // Bound on each bind so that a recycled view reports the country it currently shows.
            itemView.setOnClickListener(v -> mCallback.onItemClicked(country));
        }
    }
}
