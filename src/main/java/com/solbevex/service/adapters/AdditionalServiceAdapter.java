/*
 * Binds the caller's product list into rows with name, price, currency, icon and a tick. The
 * adapter holds the list object it was given, so addItems appends to that same list. addSelect and
 * removeSelect flip a product's select flag in place and redraw every row, and each bind shows the
 * tick from that flag. Taps go only to the callback, whose owner then calls addSelect or
 * removeSelect.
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
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Product;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The items suggested under the cart; a tap adds or removes one, and the chosen ones are marked.
 */
public class AdditionalServiceAdapter extends RecyclerView.Adapter<AdditionalServiceAdapter.ViewHolder> {
    /**
     * The same list object the caller passed in; changes made to it from outside show only after a
     * notify call.
     */
    private final ArrayList<Product> mList;
    private final OnProductClickListener mCallBack;

    public AdditionalServiceAdapter(ArrayList<Product> mList, OnProductClickListener callBack) {
        this.mList = mList;
        this.mCallBack = callBack;
    }

    /**
     * Appends and redraws everything; there is no duplicate check, so a page added twice shows its
     * rows twice.
     */
    public void addItems(ArrayList<Product> mList) {
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    /**
     * The product is changed in place, so it must be one of this list's items for the tick to
     * appear; the whole list is redrawn because its position is not looked up.
     */
    public void addSelect(Product product) {
        product.setSelect(true);
        notifyDataSetChanged();
    }

    public void removeSelect(Product product) {
        product.setSelect(false);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_additional_service, parent, false));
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
        private final CircleImageView mCivImage;
        private final TextView mTvName;
        private final TextView mTvPrice;
        private final TextView mTvSar;
        private final ImageView mIvSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            mCivImage = itemView.findViewById(R.id.civImage);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mTvSar = itemView.findViewById(R.id.tvSar);
            mIvSelect = itemView.findViewById(R.id.ivSelect);
        }

        private void bindView(Product product) {
            mTvName.setText(product.getTitle());
            mTvPrice.setText(Utils.getLiter2decimal(product.getPrice()));
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));
            Glide.with(itemView.getContext()).load(product.getIcon_path()).into(mCivImage);
            // INVISIBLE rather than GONE keeps the tick's space in the layout, so the row does not
            // shift when it is chosen.
            mIvSelect.setVisibility(product.isSelect() ? View.VISIBLE : View.INVISIBLE);
            // Set again on every bind so that a recycled view reports the product it now shows.
            itemView.setOnClickListener(v -> mCallBack.onProductClicked(product));
        }
    }
}
