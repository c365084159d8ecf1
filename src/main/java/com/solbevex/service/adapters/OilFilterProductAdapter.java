/*
 * Lists products as tappable tiles showing the title, an icon and the first product-detail photo,
 * and sends taps to OnProductClickListener. The list passed to the constructor is used directly:
 * addItems and clearItems mutate it and getItems returns it, so the caller and the adapter share
 * one list.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.models.Product;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class OilFilterProductAdapter extends RecyclerView.Adapter<OilFilterProductAdapter.ProductImageHolder> {

    private final OnProductClickListener mCallBack;
    private final List<Product> mList;

    public OilFilterProductAdapter(List<Product> mList,
                                   OnProductClickListener callBack) {
        this.mList = mList;
        this.mCallBack = callBack;
    }

    /**
     * Appends to the shared list and redraws every row.
     */
    public void addItems(List<Product> list) {
        mList.addAll(list);
        setNotify();
    }

    /**
     * Returns the live list, so changes made through it need setNotify before rows show them.
     */
    public List<Product> getItems() {
        return mList;
    }

    /**
     * Empties the caller's list as well, because the adapter holds no copy of it.
     */
    public void clearItems() {
        mList.clear();
        setNotify();
    }


    public void setNotify() {
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ProductImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ProductImageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_image, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductImageHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the tile's views once when the holder is created.
     */
    class ProductImageHolder extends RecyclerView.ViewHolder {

        private final CircleImageView mCivImage;
        private final ImageView mIvImage;
        private final ImageView mIvPhoto;
        private final TextView mTvName;

        public ProductImageHolder(@NonNull View itemView) {
            super(itemView);

            mCivImage = itemView.findViewById(R.id.civImage);
            mIvImage = itemView.findViewById(R.id.ivImage);
            mIvPhoto = itemView.findViewById(R.id.ivPhoto);
            mTvName = itemView.findViewById(R.id.tvName);
        }


        private void bindView(Product item) {
            mTvName.setText(item.getTitle());
            addIcon(item.getIcon_path(), item.getBelongs_to());

            // The photo of the first product detail loads only for a non-empty path; a recycled row
            // drops the previous product's photo first.
            Glide.with(itemView.getContext()).clear(mIvPhoto);
            if (!item.getProduct_details().isEmpty()) {
                String path = item.getProduct_details().get(0).getPath();
                if (!path.isEmpty()) {
                    Glide.with(itemView.getContext()).load(path).into(mIvPhoto);
                }
            }

            // The listener is replaced on each bind, so a recycled tile reports the product it now
            // shows.
            itemView.setOnClickListener(view -> mCallBack.onProductClicked(item));
        }

        /**
         * Any path containing .png, .jpg or .jpeg loads into the round view. Otherwise a drawable
         * is picked by category, with oil for any unmatched category; for example TYPE_TIRE gives
         * ic_tire.
         */
        private void addIcon(String icon_path, String belongs_to) {
            if (icon_path != null && (icon_path.contains(".png") || icon_path.contains(".jpg") || icon_path.contains(".jpeg"))) {
                Glide.with(itemView.getContext()).load(icon_path).into(mCivImage);
                mCivImage.setVisibility(View.VISIBLE);
                mIvImage.setVisibility(View.INVISIBLE);

            } else {
                int resource = belongs_to.equals(Gdata.TYPE_FILTER) ? R.drawable.ic_filter : belongs_to.equals(Gdata.TYPE_BATTERY) ? R.drawable.ic_battery : belongs_to.equals(Gdata.TYPE_TIRE) ? R.drawable.ic_tire : R.drawable.ic_oil;
                mIvImage.setImageResource(resource);
                mCivImage.setVisibility(View.INVISIBLE);
                mIvImage.setVisibility(View.VISIBLE);
            }
        }

    }
}
