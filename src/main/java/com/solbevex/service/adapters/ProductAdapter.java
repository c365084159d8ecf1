/*
 * Shows a paged list of products whose rows switch layout with each product's selected flag. The
 * adapter works on the caller's own list, which getItems returns, and every change (adding,
 * clearing or toggling selection) triggers a full refresh. That refresh re-evaluates
 * addItemViewType, so a selected product is rebound from item_product_select and an unselected one
 * from item_product_unselect. Clicks go straight to OnProductClickListener.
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
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.PaginationAdapter;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Product;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProductAdapter extends PaginationAdapter {
    private final ArrayList<Product> mList;
    private final OnProductClickListener mCallBack;

    public ProductAdapter(ArrayList<Product> mList, OnProductClickListener callBack) {
        super(mList);
        this.mList = mList;
        this.mCallBack = callBack;
    }

    public void addItems(ArrayList<Product> mList) {
        this.mList.addAll(mList);
        setNotify();
    }

    public ArrayList<Product> getItems() {
        // Returns the live list, not a copy, so changes made through it skip the refresh until
        // setNotify is called.
        return this.mList;
    }

    public void clearItems() {
        this.mList.clear();
        setNotify();
    }

    public void addSelect(Product product) {
        // The flag lives on the Product, so the change persists in the list, and the full refresh
        // is what swaps the row's layout.
        product.setSelect(true);
        setNotify();
    }

    public void removeSelect(Product product) {
        product.setSelect(false);
        setNotify();
    }

    public void setNotify() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder addCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_select, parent, false));

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_unselect, parent, false));
    }

    @Override
    public int itemCount() {
        return mList.size();
    }

    @Override
    public void addBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder productHolder = (ViewHolder) holder;
        productHolder.bindView(mList.get(position));
    }

    @Override
    public int addItemViewType(int position) {
        // 1 marks a selected product and 0 any other; addCreateViewHolder maps 1 to the select
        // layout and everything else to the unselect layout.
        return mList.get(position).isSelect() ? 1 : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // Views
        private final CircleImageView mCivImage;
        private final ImageView mIvImage;
        private final TextView mTvName;
        private final TextView mTvPrice;
        private final TextView mTvSar;

        public ViewHolder(View itemView) {
            super(itemView);
            mCivImage = itemView.findViewById(R.id.civImage);
            mIvImage = itemView.findViewById(R.id.ivImage);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mTvSar = itemView.findViewById(R.id.tvSar);
        }

        private void bindView(Product product) {
            mTvName.setText(product.getTitle());
            // Parsing then formatting normalises the text: "12" shows as 12.0 and a null price as
            // 0.0, while a non-numeric price throws NumberFormatException.
            mTvPrice.setText(String.valueOf(Double.parseDouble(product.getPrice() != null ? product.getPrice() : "0.0")));
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));
            addIcon(product.getIcon_path(), product.getBelongs_to());
            itemView.setOnClickListener(v -> mCallBack.onProductClicked(product));
        }

        private void addIcon(String imagePath, String type) {
            // A path containing .png, .jpg or .jpeg loads into the round view; any other path, or
            // null, falls back to a bundled icon.
            if (imagePath != null && (imagePath.contains(".png") || imagePath.contains(".jpg") || imagePath.contains(".jpeg"))) {
                Glide.with(itemView.getContext()).load(imagePath).into(mCivImage);
                mCivImage.setVisibility(View.VISIBLE);
                mIvImage.setVisibility(View.INVISIBLE);
            } else {
                // Oil is the default, so any type other than filter, battery or tire shows the oil
                // icon; type must be non-null on this branch.
                int icon = R.drawable.ic_oil;
                if (type.equals(Gdata.TYPE_FILTER)) icon = R.drawable.ic_filter;
                else if (type.equals(Gdata.TYPE_BATTERY)) icon = R.drawable.ic_battery;
                else if (type.equals(Gdata.TYPE_TIRE)) icon = R.drawable.ic_tire;
                mIvImage.setImageResource(icon);
                // Both views have their visibility set on each bind, so a recycled row never keeps
                // the other branch's view showing.
                mCivImage.setVisibility(View.INVISIBLE);
                mIvImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
