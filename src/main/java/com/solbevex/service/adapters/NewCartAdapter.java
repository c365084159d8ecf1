/*
 * Displays cart products with quantity buttons, a list of sub-services and, for batteries, a list
 * of damaged batteries. The cart stored in Preferences is kept in step with removals and saves.
 * The two-argument constructor with isPending true and the one-argument constructor make rows
 * read-only, while the three-argument constructor supplies the callbacks that edits use. Quantity,
 * delete and sub-service changes mutate the Product in place and report it through mCallback, and
 * damaged-battery rows report through mBatteryCallback. The first two constructors also give a
 * damaged sub-service to every product that already carries damage batteries.
 */
package com.solbevex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.ServiceApp;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.DamageBattery;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.SubService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCartAdapter extends RecyclerView.Adapter<NewCartAdapter.CartHolder> {

    private final List<Product> mList;
    /**
     * Set only by the three-argument constructor; it receives the product after each quantity,
     * delete or sub-service change.
     */
    private OnItemAdapterClickListener<Product> mCallback;
    /**
     * Set only by the three-argument constructor; bindView inserts a placeholder damage battery
     * only when it is present.
     */
    private OnPositionAdapterClickListener<Product> mBatteryCallback;
    /**
     * Only the one-argument constructor sets this to false; together with mIsPending it decides
     * whether rows are read-only.
     */
    private boolean mIsDelete = true;
    private boolean mIsPending = false;

    public NewCartAdapter(List<Product> mList, boolean isPending) {
        this.mList = mList;
        this.mIsPending = isPending;
        addDamagedBatteryChecked();
    }

    public NewCartAdapter(List<Product> mList) {
        this.mList = mList;
        this.mIsDelete = false;
        addDamagedBatteryChecked();

    }

    public NewCartAdapter(List<Product> mList,
                          OnItemAdapterClickListener<Product> callback,
                          OnPositionAdapterClickListener<Product> batteryCallBack) {
        this.mList = mList;
        this.mCallback = callback;
        this.mBatteryCallback = batteryCallBack;
    }

    /**
     * For each product with at least one damage battery, this adds a SubService named
     * Gdata.SERVICE_DAMAGED unless one with that name exists. Example: sub-services [A] become [A,
     * damaged], and a second pass over the same list finds the name and adds nothing.
     */
    private void addDamagedBatteryChecked() {
        for (Product product : mList) {
            if (product.getDamageBatteries() != null && !product.getDamageBatteries().isEmpty()) {
                boolean addDamaged = true;
                for (SubService service : product.getSubService()) {
                    if (service.getName().equals(Gdata.SERVICE_DAMAGED)) {
                        addDamaged = false;
                        break;
                    }
                }
                if (addDamaged)
                    product.getSubService().add(new SubService(Gdata.SERVICE_DAMAGED, -1.0, false, true, 1.0));
            }
        }
    }

    /**
     * Overwrites the stored cart's products with this adapter's list, saves the cart and returns
     * that same Cart object.
     */
    public Cart addProductsToCart() {
        Cart cart = Preferences.getInstance().getCart();
        cart.setProducts(mList);
        Preferences.getInstance().saveCart(cart);
        return cart;
    }

    /**
     * Matches by id in the stored cart, removes and saves that entry, then drops the product from
     * the shown list. It returns true when the shown list is now empty, and also when no stored
     * product matched, in which case nothing changes. Returning right after the remove keeps the
     * for-each from iterating over the modified list.
     */
    public boolean removeItem(Product product) {
        Cart cart = Preferences.getInstance().getCart();
        for (Product p : cart.getProducts()) {
            if (p.getId() == product.getId()) {
                cart.getProducts().remove(p);
                Preferences.getInstance().saveCart(cart);
                mList.remove(product);
                setNotify();
                return mList.isEmpty();
            }
        }
        return true;
    }

    public void addItem(Product product) {
        mList.add(product);
        setNotify();
    }

    /**
     * Returns the adapter's own instance with the target's id, taking the first match, or null
     * when none has that id.
     */
    public Product getProduct(Product target) {
        for (Product product : mList) {
            if (product.getId() == target.getId()) {
                return product;
            }
        }
        return null;
    }

    /**
     * The map key removes duplicates, so categories [oil, filter, oil] give two entries; their
     * order follows the HashMap, not the list.
     */
    public List<String> belongsTo() {
        Map<String, String> belongsToCart = new HashMap<>();
        for (Product product : mList) {
            belongsToCart.put(product.getBelongs_to(), product.getBelongs_to());
        }
        return new ArrayList<>(belongsToCart.values());
    }

    public void setNotify() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CartHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new CartHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cart_product, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CartHolder holder, int position) {
        holder.bindView(mList.get(position));
    }

    public class CartHolder extends RecyclerView.ViewHolder {

        private final CircleImageView mCivImage;
        private final ImageView mIvImage;
        private final TextView mTvName;
        private final TextView mTvDescription;
        private final TextView mTvAmount;
        private final TextView mTvQuantity;
        private final TextView mTvDamagedBatteryTitle;
        private final TextView mTvSar;
        private final ImageButton mIbnPlus;
        private final ImageButton mIbnMinus;
        private final ImageView mIvDelete;
        private final RecyclerView mRvSubServices;
        private final RecyclerView mRvDamageBattery;

        public CartHolder(@NonNull View itemView) {
            super(itemView);

            mCivImage = itemView.findViewById(R.id.civImage);
            mIvImage = itemView.findViewById(R.id.ivImage);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvDescription = itemView.findViewById(R.id.tvDescription);
            mTvAmount = itemView.findViewById(R.id.tvAmount);
            mTvQuantity = itemView.findViewById(R.id.tvQuantity);
            mTvDamagedBatteryTitle = itemView.findViewById(R.id.tvDamagedBatteryTitle);
            mTvSar = itemView.findViewById(R.id.tvSar);
            mIbnPlus = itemView.findViewById(R.id.ibnPlus);
            mIbnMinus = itemView.findViewById(R.id.ibnMinus);
            mIvDelete = itemView.findViewById(R.id.ivDelete);
            mRvSubServices = itemView.findViewById(R.id.rvSubServices);
            mRvDamageBattery = itemView.findViewById(R.id.rvDamageBattery);

            // These flags are set only in constructors, so this is decided once per holder. Plus
            // and minus become INVISIBLE and keep their space, while delete is GONE.
            if (mIsPending || !mIsDelete) {
                mIbnPlus.setVisibility(View.INVISIBLE);
                mIbnMinus.setVisibility(View.INVISIBLE);
                mIvDelete.setVisibility(View.GONE);
            }
        }

        private void bindView(Product item) {
            mTvName.setText(item.getTitle() != null ? item.getTitle() : "");
            mTvDescription.setText(item.getDescription() != null ? item.getDescription() : "");
            mTvQuantity.setText(String.valueOf(quantityOf(item)));

            mTvSar.setText(Utils.getCurrency(itemView.getContext()));
            updatePrice(item);
            addIcon(item.getIcon_path(), item.getBelongs_to());

            // Setting the delete flag lets the callback tell a delete apart from a quantity change
            // on the same product.
            if (mIsDelete) {
                mIvDelete.setOnClickListener(view -> {
                    item.setDelete(true);
                    mCallback.onItemClicked(item);
                });
            }

            // A max_quantity of 0 means no limit. Example: with max 3 and quantity 3, the new
            // value 4 is over the limit, so the message goes to the event callback and a toast and
            // the quantity stays at 3. A failing event callback is caught so the toast still
            // shows.
            mIbnPlus.setOnClickListener(view -> {
                int quantity = quantityOf(item) + 1;
                if (item.getMax_quantity() != 0 && quantity > item.getMax_quantity()) {
                    String msg = view.getContext().getString(R.string.you_cannot_add_more);
                    try {
                        ServiceApp.app.getEventCallBack().onSubscribe(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logging.toast(view.getContext(), msg);
                } else {
                    item.setQuantity(quantity);
                    addQuantity(item);
                }
            });
            // There is no lower bound here; addQuantity treats a result of 0 as a delete request.
            mIbnMinus.setOnClickListener(view -> {
                item.setQuantity(quantityOf(item) - 1);
                addQuantity(item);
            });


            // Only editable rows let a tap on the quantity ask the callback for typed entry
            // through the addQuantity flag.
            if (!mIsPending && mIsDelete) {
                mTvQuantity.setOnClickListener(view -> {
                    item.setAddQuantity(true);
                    mCallback.onItemClicked(item);
                });
            }

            subServicesRecycler(item);

            // For an editable battery with no damage batteries, a placeholder is inserted at index
            // 0 so the list has a row. The showDamageBattery call after damageBatteryRecycler sets
            // the final visibility, so a non-empty list decides it. Non-battery rows hide the
            // section so a recycled row drops it.
            if (item.getBelongs_to().equals(Gdata.TYPE_BATTERY)) {
                if (item.getDamageBatteries().isEmpty() && mBatteryCallback != null) {
                    item.addDamageBattery(0, new DamageBattery("0", "", -1.0));
                }
                damageBatteryRecycler(item);
                showDamageBattery(!item.getDamageBatteries().isEmpty());
            } else {
                showDamageBattery(false);
            }
        }

        /**
         * A quantity of 0 is put back to 1, flagged as a delete and reported without a redraw. Any
         * other quantity updates the text and price, is reported and then redraws the list.
         */
        private void addQuantity(Product item) {
            if (item.getQuantity() == 0) {
                item.setQuantity(1);
                item.setDelete(true);
                mCallback.onItemClicked(item);
            } else {
                mTvQuantity.setText(String.valueOf(item.getQuantity()));
                updatePrice(item);
                mCallback.onItemClicked(item);
                notifyDataSetChanged();
            }
        }

        /**
         * Any path containing .png, .jpg or .jpeg loads into the round view. Otherwise a drawable
         * is chosen by category, with oil for any unmatched category, and only one of the two
         * image views stays visible.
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

        /**
         * A product with no quantity counts as 1, as its row shows it.
         */
        private int quantityOf(Product product) {
            return product.getQuantity() != null ? product.getQuantity() : 1;
        }

        /**
         * price * quantity
         */
        private void updatePrice(Product product) {
            int quantity = quantityOf(product);
            String price = product.getPrice() != null ? product.getPrice() : "0.0";
            // Example: price "12.5" and quantity 3 show "37.5". A null price counts as 0, and a
            // price that is not a number makes parseDouble throw NumberFormatException.
            double newPrice = quantity * Double.parseDouble(price);
            mTvAmount.setText(String.valueOf(newPrice));
        }

        private void subServicesRecycler(Product productItem) {
            // Uses the same read-only rule as the holder's buttons.
            boolean readOnly = !mIsDelete || mIsPending;
            mRvSubServices.setHasFixedSize(true);
            mRvSubServices.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // A new adapter is built on every bind. A toggled sub-service first updates the
            // damaged-battery section and then reports the whole product.
            mRvSubServices.setAdapter(new SubServiceAdapter(productItem.getSubService(), item -> {
                showDamageBattery(productItem, item.getName(), item.isChecked());
                mCallback.onItemClicked(productItem);
            }, readOnly));
            mRvSubServices.setNestedScrollingEnabled(false);
        }

        private void damageBatteryRecycler(Product productItem) {
            mRvDamageBattery.setHasFixedSize(true);
            mRvDamageBattery.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // Position events pass straight through, while item events report the owning product
            // instead of the DamageBattery.
            mRvDamageBattery.setAdapter(new DamageBatteryAdapter(productItem.getDamageBatteries(), mIsPending || !mIsDelete, new OnPositionAdapterClickListener<DamageBattery>() {
                @Override
                public void onAdapterPosition(int position) {
                    mBatteryCallback.onAdapterPosition(position);
                }

                @Override
                public void onItemClicked(DamageBattery item) {
                    mBatteryCallback.onItemClicked(productItem);
                }
            }));

            mRvDamageBattery.setNestedScrollingEnabled(false);

            // Shows the section when the damaged sub-service is checked; bindView may still
            // override this afterwards.
            if (!productItem.getSubService().isEmpty()) {
                for (SubService subService : productItem.getSubService()) {
                    if (subService.isChecked()) {
                        if (subService.getName().equals(Gdata.SERVICE_DAMAGED)) {
                            showDamageBattery(true);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Checking the damaged sub-service shows the section, inserts a placeholder at index 0 and
         * reports the product to the battery callback. Any other toggle, even checking a different
         * sub-service, hides the section and replaces the damage batteries with an empty list.
         */
        private void showDamageBattery(Product product, String name, boolean isChecked) {
            if (isChecked && name.equals(Gdata.SERVICE_DAMAGED)) {
                showDamageBattery(true);
                product.addDamageBattery(0, new DamageBattery("0", "", -1.0));
                mBatteryCallback.onItemClicked(product);
            } else {
                showDamageBattery(false);
                product.setDamageBatteries(new ArrayList<>());
            }
        }

        /**
         * The title and the list always share one visibility, and GONE frees their space.
         */
        private void showDamageBattery(boolean isVisible) {
            mTvDamagedBatteryTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            mRvDamageBattery.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }


    }
}
