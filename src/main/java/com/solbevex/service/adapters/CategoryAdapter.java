/*
 * Shows a fixed set of four categories built in the constructor (oil, filter, tire and battery),
 * each with its Gdata type, label and icon. Selection lives in each Category's select flag, and
 * any number can be on at once. A tap flips the flag, updates that row's selected state at once
 * without a redraw, and then reports the category, so the listener sees the new flag value.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.models.Category;

import java.util.ArrayList;

/**
 * The product categories of the filter grid. A tap toggles the category and reports it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * Filled once in the constructor and never changed afterwards, so getItemCount is always 4.
     */
    private final ArrayList<Category> mList = new ArrayList<>();
    private final OnItemAdapterClickListener<Category> mCallback;

    public CategoryAdapter(OnItemAdapterClickListener<Category> callback) {
        this.mCallback = callback;
        // The order of these adds is the order on screen.
        mList.add(new Category(Gdata.TYPE_OIL, R.string.oil, R.drawable.ic_oil));
        mList.add(new Category(Gdata.TYPE_FILTER, R.string.filter, R.drawable.ic_filter));
        mList.add(new Category(Gdata.TYPE_TIRE, R.string.tire, R.drawable.ic_tire));
        mList.add(new Category(Gdata.TYPE_BATTERY, R.string.battery, R.drawable.ic_battery));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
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

        public ViewHolder(View itemView) {
            super(itemView);
            mIvImage = itemView.findViewById(R.id.ivImage);
            mTvName = itemView.findViewById(R.id.tvName);
        }

        private void bindView(Category category) {
            mIvImage.setImageResource(category.getIcon());
            mTvName.setText(category.getName());
            // Set on every bind so that a recycled view does not keep the selected state of the
            // category it showed before.
            itemView.setSelected(category.isSelect());
            itemView.setOnClickListener(v -> {
                // Flips before reporting: a category that was off reaches the callback with
                // isSelect already true.
                category.setSelect(!category.isSelect());
                // Updating just this view is enough, because the next bind reads the same flag.
                itemView.setSelected(category.isSelect());
                mCallback.onItemClicked(category);
            });
        }
    }
}
