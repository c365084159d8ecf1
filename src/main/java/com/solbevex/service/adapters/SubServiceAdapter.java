/*
 * Lists sub-services with a name, signed price and currency, in one of two modes chosen by the
 * constructor. The selection constructor drops installation and fees entries and lets a row tap
 * toggle the item's check state and report it to the callback; in pending mode the checkbox is
 * hidden and taps are ignored. The total constructor keeps every entry, hides checkboxes and hides
 * rows whose price is zero. Names are shown from a matching string resource where one exists.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.SubService;

import java.util.ArrayList;
import java.util.List;

public class SubServiceAdapter extends RecyclerView.Adapter<SubServiceAdapter.SubServiceHolder> {

    /**
     * The adapter's own list: constructors copy the given entries into it, so later changes to the
     * caller's list are not seen.
     */
    private final List<SubService> mList = new ArrayList<>();
    private boolean mIsPending = false;
    private boolean mIsTotalView = false;
    private OnItemAdapterClickListener<SubService> mCallback;


    public SubServiceAdapter(List<SubService> services,
                             OnItemAdapterClickListener<SubService> mCallback, boolean mIsPending) {
        addList(services);
        this.mCallback = mCallback;
        this.mIsPending = mIsPending;
    }

    public SubServiceAdapter(List<SubService> services, boolean mIsTotalView) {
        mList.clear();
        mList.addAll(services);
        this.mIsTotalView = mIsTotalView;
    }

    private void addList(List<SubService> services) {

        mList.clear();
        for (SubService service : services) {
            // Entries named Gdata.SERVICE_INSTALLATION or Gdata.SERVICE_FEES are never shown by an
            // adapter built with this constructor.
            if (!service.getName().equals(Gdata.SERVICE_INSTALLATION)
                    && !service.getName().equals(Gdata.SERVICE_FEES)) {
                mList.add(service);
            }
        }
    }

    @NonNull
    @Override
    public SubServiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutRes = mIsTotalView ? R.layout.item_sub_service_total : R.layout.item_sub_service;
        return new SubServiceHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SubServiceHolder holder, int position) {
        SubService service = mList.get(position);
        holder.bindView(service);
    }


    /**
     * Inner rather than static, so each holder reads the adapter's mode flags and callback.
     */
    public class SubServiceHolder extends RecyclerView.ViewHolder {

        private final AppCompatCheckBox mCbService;
        private final TextView mTvName;
        private final TextView mTvSar;
        private final TextView mTvServicePrice;

        public SubServiceHolder(@NonNull View itemView) {
            super(itemView);
            mCbService = itemView.findViewById(R.id.cbService);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvSar = itemView.findViewById(R.id.tvSar);
            mTvServicePrice = itemView.findViewById(R.id.tvServicePrice);

            // INVISIBLE keeps the checkbox's space, so pending rows stay aligned with selectable
            // ones.
            if (mIsPending) {
                mCbService.setVisibility(View.INVISIBLE);
            }
        }

        private void bindView(SubService service) {

            mTvName.setText(getStringResourceByName(service.getName()));
            mCbService.setChecked(service.isChecked());
            mTvSar.setText(Utils.getCurrency(itemView.getContext()));

            if (!mIsPending) {
                itemView.setOnClickListener(v -> {
                    // The checkbox's current state, not the model's, decides the toggle; both are
                    // then set to the new value before the callback runs.
                    boolean isCheck = !mCbService.isChecked();
                    mCbService.setChecked(isCheck);
                    service.setChecked(isCheck);
                    mCallback.onItemClicked(service);
                });
            }

            double price;
            if (mIsTotalView) {
                // Non-plus services are shown negated in both modes, e.g. price 15.0 with isPlus
                // false is shown from -15.0.
                price = service.isPlus() ? service.getPrice() : (service.getPrice() * -1);
                // setOnClickListener above makes the row clickable again, so turning clickability
                // off has to come after it for total rows.
                itemView.setClickable(false);
                mCbService.setVisibility(View.GONE);

                // Zero-price lines in the total view hide their name and price; the currency label
                // is left as it is.
                if(price == 0.0){
                    mTvName.setVisibility(View.GONE);
                    mTvServicePrice.setVisibility(View.GONE);
                } else {
                    mTvName.setVisibility(View.VISIBLE);
                    mTvServicePrice.setVisibility(View.VISIBLE);
                }

            } else {
                price = service.isPlus() ? service.getPrice() : (service.getPrice() * -1);

                // Damaged entries keep their name and checkbox but show no price.
                if (service.getName().equals(Gdata.SERVICE_DAMAGED)) {
                    mTvServicePrice.setVisibility(View.GONE);
                } else {
                    mTvServicePrice.setVisibility(View.VISIBLE);
                }
            }


            // Uses the signed value from either branch, formatted by Utils.getLiter1decimal.
            mTvServicePrice.setText(Utils.getLiter1decimal(String.valueOf(price)));
        }

        /**
         * The name should match a string resource name in this package. getIdentifier returns 0
         * when there is none, and the name itself is shown.
         */
        private String getStringResourceByName(String aString) {
            String packageName = itemView.getContext().getPackageName();
            int resId = itemView.getContext().getResources().getIdentifier(aString, "string", packageName);
            return resId != 0 ? itemView.getContext().getString(resId) : aString;
        }
    }
}
