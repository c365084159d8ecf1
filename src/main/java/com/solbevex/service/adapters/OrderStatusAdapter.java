/*
 * Shows a fixed row of four order-status choices and highlights the one the user taps. The list is
 * built once in the constructor; each Select carries a string resource id as its title and a
 * status constant from Gdata. On a tap the holder moves the highlight, reports the Select to the
 * callback, then scrolls one position further. The highlighted TextView is stored on the adapter
 * rather than on a holder, so all holders share one current selection.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.models.Select;

import java.util.ArrayList;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusAdapter.ViewHolder> {
    private final ArrayList<Select> mList;
    private RecyclerView mRecyclerView;
    private TextView mHolderTextView;
    private final OnItemAdapterClickListener<Select> mCallback;

    public OrderStatusAdapter(OnItemAdapterClickListener<Select> mCallback) {
        mList = new ArrayList<>();
        // Null means nothing is highlighted yet; itemSelectView checks this before restoring the
        // previous row's look.
        this.mHolderTextView = null;
        this.mCallback = mCallback;
        initList();
    }

    // Titles hold string resource ids as text
    private void initList() {
        mList.clear();
        mList.add(new Select(1, String.valueOf(R.string.status_confirmed), Gdata.ORDER_CONFIRM));
        mList.add(new Select(2, String.valueOf(R.string.status_new), Gdata.ORDER_NEW));
        mList.add(new Select(3, String.valueOf(R.string.status_in_progress), Gdata.ORDER_IS_PROGRESS));
        mList.add(new Select(4, String.valueOf(R.string.status_complete), Gdata.ORDER_COMPLETE));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status, parent, false));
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
        this.mRecyclerView = recyclerView;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // Initialize Views
        private final TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);

            // Initialize Views
            mTvName = itemView.findViewById(R.id.tvName);
        }

        private void bindView(Select select) {
            // The title is parsed back to an int and resolved as a string resource, so a title
            // that is not a numeric id throws NumberFormatException.
            mTvName.setText(itemView.getContext().getString(Integer.parseInt(select.getTitle())));
            itemView.setOnClickListener(v -> {
                itemSelectView();
                mCallback.onItemClicked(select);
                // Scrolling to the next position brings the following status into view;
                // mRecyclerView is the view captured in onAttachedToRecyclerView.
                mRecyclerView.smoothScrollToPosition(getAdapterPosition() + 1);
            });
        }

        /**
         * Styles mHolderTextView rather than this holder's own TextView, so the field must point
         * at the intended view before this is called.
         */
        private void changeColor(int colorRes, int backgroundRes) {
            mHolderTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
            mHolderTextView.setBackground(ContextCompat.getDrawable(itemView.getContext(), backgroundRes));
        }

        private void itemSelectView() {
            // Order matters: the old view goes back to black on a grey outline before the field
            // moves to this row, which then gets white on gold. On the first tap there is nothing
            // to reset.
            if (mHolderTextView != null) changeColor(R.color.black, R.drawable.curved_fifty_stroke_grey);
            mHolderTextView = mTvName;
            changeColor(R.color.white, R.drawable.curved_solid_fifty_gold);
        }
    }
}
