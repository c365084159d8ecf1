/*
 * Shows an invoice as a list with one row per product, each row also carrying the plate of the
 * vehicle that product belongs to. addItems replaces the content with a flattened copy built by
 * mapList, and the holder reads the single product of each entry together with its vehicle. The
 * row count is therefore the total number of products across all vehicles, not the number of
 * vehicles.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.OrderVehicle;
import com.solbevex.service.models.Product;

import java.util.ArrayList;
import java.util.List;

public class OrderInvoiceAdapter extends RecyclerView.Adapter<OrderInvoiceAdapter.OrderVehicleHolder> {
    private final List<OrderVehicle> mList;

    public OrderInvoiceAdapter() {
        mList = new ArrayList<>();
    }

    public void addItems(List<OrderVehicle> mList) {
        this.mList.clear();
        // The incoming list is flattened before it is stored, so mList holds only new OrderVehicle
        // objects built from the caller's items, never the caller's own objects.
        this.mList.addAll(mapList(mList));
        notifyDataSetChanged();
    }

    // Splits each vehicle into one entry per product
    private List<OrderVehicle> mapList(List<OrderVehicle> mList) {
        // Example: a vehicle with three products yields three entries that share that vehicle,
        // each with a one-element product list; a vehicle with no products yields no entry at all.
        List<OrderVehicle> list = new ArrayList<>();
        for (OrderVehicle item : mList)
            for (int i = 0; i < item.getProducts().size(); i++) {
                ArrayList<Product> products = new ArrayList<>();
                products.add(item.getProducts().get(i));
                list.add(new OrderVehicle(item.getVehicle(), products));
            }
        return list;
    }

    @Override
    public OrderVehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderVehicleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderVehicleHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class OrderVehicleHolder extends RecyclerView.ViewHolder {

        // Title Views
        private final TextView mTvName;
        private final TextView mTvTotal;
        private final TextView mTvSar;
        private final TextView mTvQuantity;

        // Plate View
        private final CustomPlate mCvPlate;

        public OrderVehicleHolder(View itemView) {
            super(itemView);

            // Title Views
            mTvName = itemView.findViewById(R.id.tvName);
            mTvTotal = itemView.findViewById(R.id.tvTotal);
            mTvSar = itemView.findViewById(R.id.tvSar);
            mTvQuantity = itemView.findViewById(R.id.tvQuantity);

            // Plate View
            mCvPlate = itemView.findViewById(R.id.cvPlate);
        }

        private void bindView(OrderVehicle order) {
            // Index 0 is the only product, because mapList builds every entry with exactly one.
            Product product = order.getProducts().get(0);
            mTvName.setText(product.getTitle());
            mTvTotal.setText(product.getPrice());
            mTvQuantity.setText(itemView.getContext().getString(R.string.quantity_number, product.getQuantity()));
            mCvPlate.addVehicle(order.getVehicle());
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));
        }
    }
}
