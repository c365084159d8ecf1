/*
 * Shows products as selectable RecyclerView rows with title, description, price and a Glide-loaded
 * image. Callers fill the list with addItems and empty it with clearItems, and each call redraws
 * every row. Tapping a row toggles its selection, which is recorded in two places: the product's
 * id string in the static oilTypeIds list, shared by every adapter instance and kept through
 * clearItems, and the Product's select flag. The select flag drives row styling in
 * onBindViewHolder and the result of getItemSelected.
 */
package com.solbevex.service.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solbevex.service.models.Product;
import com.solbevex.service.R;

import java.util.ArrayList;

public class TypesAdapter extends RecyclerView.Adapter<TypesAdapter.ViewHolder> {

    /**
     * Holds the products in display order; the position given to onBindViewHolder and the click
     * handler indexes into this list.
     */
    private final ArrayList<Product> mList = new ArrayList<>();
    /**
     * Ids are stored as strings through String.valueOf, so a product with id 5 is kept as "5"; the
     * click handler adds an id only when it is absent, so taps in this adapter never add the same
     * id twice.
     */
    public static ArrayList<String> oilTypeIds = new ArrayList<>();

    /**
     * Appends rather than replaces, so passing the same products twice shows each one twice.
     */
    public void addItems(ArrayList<Product> models){
        mList.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Empties only the adapter's own list; ids already in oilTypeIds stay there.
     */
    public void clearItems(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads the flag on each Product rather than oilTypeIds, so only items held by this adapter
     * are returned.
     */
    public ArrayList<Product> getItemSelected(){
        ArrayList<Product> selected_list=new ArrayList<>();

        for (Product product:mList) {
            if (product.isSelect()) {
                selected_list.add(product);
            }
        }

        return selected_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oil_type,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.title.setText(mList.get(position).getTitle());
        holder.desc.setText(mList.get(position).getDescription());
        holder.price.setText(mList.get(position).getPrice());
        Glide.with(holder.itemView.getContext())
                .load(mList.get(position).getIcon_path())
                .centerCrop()
                .into(holder.image_item);
        // A recycled row takes this item's styling.
        boolean selected = mList.get(position).isSelect();
        holder.all_item_view.setBackgroundResource(selected ? R.drawable.background_recycler_item_black : R.drawable.background_recycler_item);
        holder.title.setTextColor(Color.parseColor(selected ? "#ffffff" : "#6E6E6E"));
        holder.desc.setTextColor(Color.parseColor(selected ? "#ffffff" : "#6E6E6E"));
        holder.selected_img.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        // Toggle selection of this oil type
        holder.all_item_view.setOnClickListener(view -> {
            // Membership in oilTypeIds sets the toggle direction; the Product flag and the row
            // styling follow it.
            if (!oilTypeIds.contains(String.valueOf(mList.get(position).getId()))){
                oilTypeIds.add(String.valueOf(mList.get(position).getId()));
                holder.all_item_view.setBackgroundResource(R.drawable.background_recycler_item_black);
                holder.title.setTextColor(Color.parseColor("#ffffff"));
                holder.desc.setTextColor(Color.parseColor("#ffffff"));
                holder.selected_img.setVisibility(View.VISIBLE);
                mList.get(position).setSelect(true);
            }
            else {
                // A String argument selects remove(Object), so the id is removed by value rather
                // than treated as an index.
                oilTypeIds.remove(String.valueOf(mList.get(position).getId()));
                holder.all_item_view.setBackgroundResource(R.drawable.background_recycler_item);
                holder.title.setTextColor(Color.parseColor("#6E6E6E"));
                holder.desc.setTextColor(Color.parseColor("#6E6E6E"));
                holder.selected_img.setVisibility(View.INVISIBLE);
                mList.get(position).setSelect(false);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Looks up each row's views once, so rebinding a recycled row needs no further findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title, desc, price;
        private final ImageView image_item,selected_img;
        private LinearLayout all_item_view;

        public ViewHolder(View itemView) {
            super(itemView);
            all_item_view=itemView.findViewById(R.id.all_item_view);
            title = itemView.findViewById(R.id.title_item);
            desc = itemView.findViewById(R.id.item_desc);
            price = itemView.findViewById(R.id.item_price);
            image_item = itemView.findViewById(R.id.image_item);
            selected_img = itemView.findViewById(R.id.selected_img);
        }
    }

}
