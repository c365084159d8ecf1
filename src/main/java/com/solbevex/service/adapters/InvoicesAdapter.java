/*
 * Shows bills as rows with the vehicle's brand and model, its plate, the currency label, the bill
 * id, the cost and a kilometers photo loaded with Glide. Tapping a row opens
 * InvoiceDetailsActivity and passes that bill as an intent extra under Gdata.KEY_INVOICE. Bills
 * only accumulate through addItems, which redraws the whole list.
 */
package com.solbevex.service.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.activities.InvoiceDetailsActivity;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Bill;

import java.util.ArrayList;

public class InvoicesAdapter extends RecyclerView.Adapter<InvoicesAdapter.ViewHolder> {

    /**
     * Filled only by addItems, so the adapter owns this list and callers never hold a reference to
     * it.
     */
    private final ArrayList<Bill> mList = new ArrayList<>();

    /**
     * Appends rather than replaces, so passing the same bills twice shows them twice;
     * notifyDataSetChanged rebinds every visible row.
     */
    public void addItems(ArrayList<Bill> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_invoice, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // put text getBrand getModel
        holder.vehicle_name.setText(mList.get(position).getVehicle().getCar_brand() + " " + mList.get(position).getVehicle().getCar_model());

        // The plate view draws itself from the whole vehicle object rather than from separate text
        // fields.
        holder.cvPlate.addVehicle(mList.get(position).getVehicle());

        holder.tvSar.setText(Utils.getCurrency(holder.itemView.getContext()));


        // Concatenating with an empty string turns the value into text before it reaches setText.
        holder.item_operation_number.setText(mList.get(position).getId() + "");

        holder.item_cost.setText(mList.get(position).getCost() + "");

        // Glide loads the photo from the bill's path into the row's image view asynchronously.
        Glide.with(holder.itemView.getContext()).load(mList.get(position).getKilometers_image_path()).into(holder.ivImage);


        // The position is captured at bind time and the bill at that index is read when the row is
        // tapped; putExtra only accepts the bill because Bill is Serializable or Parcelable.
        holder.itemView.setOnClickListener(view ->
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), InvoiceDetailsActivity.class).putExtra(Gdata.KEY_INVOICE, mList.get(position))));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once, so binding a recycled row does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView item_cost;
        private final TextView vehicle_name;
        private final TextView item_operation_number;
        private final CustomPlate cvPlate;
        private final TextView tvSar;
        private final ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);

            ivImage = itemView.findViewById(R.id.ivImage);
            item_cost = itemView.findViewById(R.id.tvCost);
            vehicle_name = itemView.findViewById(R.id.tvName);
            item_operation_number = itemView.findViewById(R.id.tvOperationNumber);
            cvPlate = itemView.findViewById(R.id.cvPlate);
            tvSar = itemView.findViewById(R.id.tvSar);

        }
    }
}
