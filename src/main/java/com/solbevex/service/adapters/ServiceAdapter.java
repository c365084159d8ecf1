/*
 * Shows products as a paginated RecyclerView list whose rows use one of two layouts depending on
 * each product's selection flag. The adapter keeps the same list it passes to PaginationAdapter,
 * and its add, clear and select methods change that list or a product's flag and then redraw every
 * row through setNotify. The add-prefixed overrides supply the row type, create and bind holders,
 * and report the count from that list. The inner ViewHolder fills in name, price, currency and
 * icon and forwards row taps to the OnProductClickListener.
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

public class ServiceAdapter extends PaginationAdapter {

    /**
     * The same list object is passed to super and returned directly by getItems, so callers that
     * change it change the adapter's data.
     */
    private final ArrayList<Product> mList;
    private final OnProductClickListener mCallBack;


    public ServiceAdapter(ArrayList<Product> mList, OnProductClickListener mCallBack) {
        super(mList);
        this.mList = mList;
        this.mCallBack = mCallBack;
    }

    public void addItems(ArrayList<Product> list) {
        mList.addAll(list);
        setNotify();
    }

    public ArrayList<Product> getItems() {
        return mList;
    }

    public void clearItems() {
        mList.clear();
        setNotify();
    }

    /**
     * Only the flag changes; the full redraw makes addItemViewType return a different type, so the
     * row is rebuilt with the other layout.
     */
    public void addSelect(Product product) {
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
        // Type 1 comes from addItemViewType for selected products; every other value falls through
        // to the unselected layout.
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
        ViewHolder viewHolder = (ViewHolder) holder;
        Product product = mList.get(position);
        viewHolder.bindView(product);
    }

    @Override
    public int addItemViewType(int position) {
        Product product = mList.get(position);
        return product.isSelect() ? 1 : 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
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
            // A missing price shows as 0.0, and parsing then printing the double normalises the
            // text, so "12" shows as "12.0"; a non-numeric price makes parseDouble throw.
            mTvPrice.setText(String.valueOf(Double.parseDouble(product.getPrice() != null ? product.getPrice() : "0.0")));
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));
            addIcon(product.getIcon_path(), product.getTitle());
            // The listener is set again on each bind because holders are recycled, so the callback
            // receives the product currently shown in this row.
            itemView.setOnClickListener(v -> mCallBack.onProductClicked(product));
        }

        private void addIcon(String path, String fromName) {

            // The path is accepted when it contains a png, jpg or jpeg extension anywhere in it;
            // otherwise a bundled drawable is chosen from the product title. INVISIBLE rather than
            // GONE keeps both image views' space in the row.
            if (path != null && (path.contains(".png") || (path.contains(".jpg") || path.contains(".jpeg")))) {
                Glide.with(itemView.getContext()).load(path).into(mCivImage);
                mCivImage.setVisibility(View.VISIBLE);
                mIvImage.setVisibility(View.INVISIBLE);
            } else {
                // ic_oil is used for any title other than the two service names compared below.
                int resId = R.drawable.ic_oil;
                if (fromName.equals(Gdata.SERVICE_ARM_WEIGHING))
                    resId = R.drawable.ic_arm_weighing;
                else if (fromName.equals(Gdata.SERVICE_AGGLUTINATION))
                    resId = R.drawable.ic_tire_alignment;

                mIvImage.setImageResource(resId);
                mCivImage.setVisibility(View.INVISIBLE);
                mIvImage.setVisibility(View.VISIBLE);
            }

        }
    }
}
