/*
 * Lists the vehicles of orders, each row showing brand, model, plate, an optional photo and a
 * status icon. addItems replaces the content. bindView fills a row, picks the icon from the order
 * status and bill id, and wires a click that reaches the callback only while the status is not
 * complete. Binding can rewrite an order's status to NFC, so the objects in the list are changed
 * simply by being displayed.
 */
package com.solbevex.service.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.models.OrderVehicle;

import java.util.ArrayList;
import java.util.List;

public class OrderVehicleAdapter extends RecyclerView.Adapter<OrderVehicleAdapter.OrderVehicleHolder> {

    private final List<OrderVehicle> mList;
    private final OnItemAdapterClickListener<OrderVehicle> mCallback;

    public OrderVehicleAdapter(OnItemAdapterClickListener<OrderVehicle> mCallback) {
        mList = new ArrayList<>();
        this.mCallback = mCallback;
    }

    public void addItems(List<OrderVehicle> mList) {
        this.mList.clear();
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public OrderVehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderVehicleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plate, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderVehicleHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class OrderVehicleHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final TextView mTvModel;
        private final CustomPlate mCvPlate;
        private final ImageView mIvImage;
        private final ImageView mIvStatus;

        public OrderVehicleHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvModel = itemView.findViewById(R.id.tvModel);
            mCvPlate = itemView.findViewById(R.id.cvPlate);
            mIvImage = itemView.findViewById(R.id.ivImage);
            mIvStatus = itemView.findViewById(R.id.ivStatus);
        }

        private void bindView(OrderVehicle orderVehicle) {
            try {
                String imagePath = orderVehicle.getVehicle().getVehicle_image();
                Logging.log("imagePath => " + imagePath);
                // Only paths containing a png, jpg or jpeg extension are loaded. For any other
                // path the layout's default background shows, also on a recycled row.
                Glide.with(itemView.getContext()).clear(mIvImage);
                mIvImage.setBackgroundResource(R.color.grey);
                if (imagePath != null && (imagePath.contains(".png") || imagePath.contains(".jpg") || imagePath.contains(".jpeg"))) {
                    // The grey placeholder is removed only when a photo will be loaded over it.
                    mIvImage.setBackground(null);
                    Glide.with(itemView.getContext()).load(imagePath).into(mIvImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvName.setText(orderVehicle.getVehicle().getCar_brand());
            mTvModel.setText(orderVehicle.getVehicle().getCar_model());
            mCvPlate.addVehicle(orderVehicle.getVehicle());
            itemView.setOnClickListener(v -> {
                // The status is read when the click happens, not when the row is bound, so it sees
                // the value after the NFC rewrite below.
                if (!orderVehicle.getOrderStatus().equals(Gdata.ORDER_STATUS_COMPLETE)) mCallback.onItemClicked(orderVehicle);
            });

            // Pending orders without a bill are treated as NFC
            if (orderVehicle.getOrderStatus().equals(Gdata.ORDER_STATUS_NFC) || (orderVehicle.getOrderStatus().equals(Gdata.ORDER_STATUS_PENDING) && orderVehicle.getBillId() == 0)) {
                // Writing NFC back into the model makes the case stick, so later binds and the
                // click check see NFC rather than pending. Example: pending with bill id 0 becomes
                // NFC and shows the NFC icon; pending with bill id 5 keeps the operations icon;
                // any other status gets the complete icon in green.
                orderVehicle.setOrderStatus(Gdata.ORDER_STATUS_NFC);
                addStatusIcon(R.drawable.ic_nfc, false);
            } else if (orderVehicle.getOrderStatus().equals(Gdata.ORDER_STATUS_PENDING)) {
                addStatusIcon(R.drawable.menu_current_operations_icon, false);
            } else addStatusIcon(R.drawable.complete, true);
        }

        /**
         * iconRes is a drawable id. isComplete picks the green tint, otherwise the accent colour.
         */
        private void addStatusIcon(int iconRes, boolean isComplete) {
            mIvStatus.setVisibility(View.VISIBLE);
            mIvStatus.setImageResource(iconRes);
            mIvStatus.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(itemView.getContext().getResources(), isComplete ? R.color.green : R.color.colorAccent, null)));
        }
    }
}
