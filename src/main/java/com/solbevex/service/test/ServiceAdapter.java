/*
 * Shows one level of products as selectable rows and reports clicks to a listener, together with
 * the fixed level number given at construction. At most one row is highlighted at a time. The
 * adapter, not the holder, keeps the highlighted row's text and container views plus the selected
 * product, and changeColor always paints those remembered views. A click first reports the level,
 * then moves the highlight, then reports the product, so the listener learns the level before it
 * sees the item.
 */
package com.solbevex.service.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.OnPositionAdapterClickListener;
import com.solbevex.service.models.Product;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {


    /**
     * Inner, non-static class, so each holder reads and writes the adapter's shared highlight
     * fields and calls changeColor directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTvName;
        private final CircleImageView mCivImage;
        private final ImageView mIvImage;
        private final LinearLayout mLlService;

        public ViewHolder(View view) {
            super(view);

            mLlService = view.findViewById(R.id.llService);
            mTvName = view.findViewById(R.id.tvName);
            mCivImage = view.findViewById(R.id.civImage);
            mIvImage = view.findViewById(R.id.ivImage);

        }

        private void bindView(Product product) {

            mTvName.setText(product.getTitle());
            // A recycled row shows the highlight only while it holds the selected product.
            if (product == mSelected) {
                mHolderTextView = mTvName;
                mHolderLinearLayout = mLlService;
                changeColor(R.color.colorAccent, R.drawable.curved_ten_stroke_gold);
            } else if (mHolderTextView == mTvName) {
                changeColor(R.color.black, 0);
                mHolderTextView = null;
            }
            itemView.setOnClickListener(v -> {

                // Reported before onItemClicked so the listener can record the level first;
                // mSelected is set after itemSelectView, which only needs the views.
                mCallback.onAdapterPosition(mAdapterPosition);

                itemSelectView();
                mSelected = product;
                mCallback.onItemClicked(product);
            });
        }

        /**
         * Resets the previously highlighted row to black text with no background, then highlights
         * this row. The view is remembered, and binding moves the highlight with the product.
         */
        private void itemSelectView() {

            // Null on the first click and after bindView reset a recycled highlighted row; in
            // those cases there is no old row to repaint.
            if (mHolderTextView != null) {
                changeColor(R.color.black, 0);
            }

            mHolderTextView = mTvName;
            mHolderLinearLayout = mLlService;
            changeColor(R.color.colorAccent, R.drawable.curved_ten_stroke_gold);
        }
    }

    private Context mContext;
    private final ArrayList<Product> mList = new ArrayList<>();
    private TextView mHolderTextView = null;
    private LinearLayout mHolderLinearLayout = null;
    private Product mSelected = null;
    /**
     * Picks item_service_sub over item_service for every row this adapter inflates.
     */
    private final boolean mServiceSub;

    private final OnPositionAdapterClickListener<Product> mCallback;
    /**
     * Level number handed back through onAdapterPosition on each click.
     */
    private final int mAdapterPosition;

    public ServiceAdapter(OnPositionAdapterClickListener<Product> callback, boolean serviceSub, int adapterPosition) {
        mCallback = callback;
        mServiceSub = serviceSub;
        mAdapterPosition = adapterPosition;
    }

    public void addItems(ArrayList<Product> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }
    public void clearItems() {
        // Un-highlights before dropping the data, and clears mSelected so no rebound row is
        // painted as selected.
        if (mHolderTextView != null) {
            changeColor(R.color.black, 0);
        }
        mSelected = null;
        mList.clear();
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mServiceSub ? R.layout.item_service_sub : R.layout.item_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // changeColor resolves colours through this context, so highlighting works only after the
        // adapter is attached to a RecyclerView.
        mContext = recyclerView.getContext();
    }

    /**
     * Paints the remembered row. A background resource of 0 removes the background instead of
     * loading a drawable, e.g. changeColor(R.color.black, 0) resets a row to plain.
     */
    private void changeColor(int textColorResource, int backgroundResource) {
        mHolderTextView.setTextColor(ContextCompat.getColor(mContext, textColorResource));
        mHolderLinearLayout.setBackground(backgroundResource != 0 ? ContextCompat.getDrawable(mContext, backgroundResource) : null);
    }
}
