/*
 * Shows a cart's product list, suggested add-on services and a totals block, and keeps a Cart in
 * step with the NewCartAdapter list. productsRecycler must run first: it stores mCart, builds
 * mAdapter in one of three modes and computes the totals, and nearly every other method reads
 * those two fields. Product clicks arrive through onItemClicked and suggestion clicks through
 * onProductClicked. Quantity and battery requests go to host callbacks, whose answers come back
 * through addNewQuantity and addDamageBattery and act on mProductItem and mBatterySelectIndex as
 * left by the last click. Most changes end in addItemToCart, which recalculates totals and then
 * rebuilds mCart from the adapter.
 */
package com.solbevex.service.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.AdditionalServiceAdapter;
import com.solbevex.service.adapters.NewCartAdapter;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.adapters.OnPositionAdapterClickListener;
import com.solbevex.service.adapters.OnProductClickListener;
import com.solbevex.service.adapters.SubServiceAdapter;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.DamageBattery;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.SubService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomTotal extends ConstraintLayout implements OnItemAdapterClickListener<Product>, OnProductClickListener {

    /**
     * All of these except mTvClTotalAmount sit inside the VAT totals block mTotalView;
     * mTvClTotalAmount belongs to the card shown when VAT is off.
     */
    private TextView mTvClTotalAmount, mTvTotalAmount, mTvVat, mTvVatValue, mTvAmountAvailable, mTvAmountRemain ;

    /**
     * Set by the host; neither is null-checked before use, so both must be set before the list can
     * be clicked.
     */
    private OnItemAdapterClickListener<Product> mQuantityCallback, mBatteryDamageCallback;

    private CardView mCvTotal;
    /**
     * mCvTotal and mTotalView are alternatives, one per VAT mode; mOtherService and mOSWithVat
     * hold the matching other-service breakdown for each mode.
     */
    private View mTotalView, mOtherService, mOSWithVat;

    private NewCartAdapter mAdapter;

    /**
     * Product targeted by the last quantity or battery request; addNewQuantity and
     * addDamageBattery change this instance.
     */
    private Product mProductItem;

    private RecyclerView mRvProducts, mRvAdditionalServices, mRvOServices, mRvOSWithVat;
    /**
     * Created with the field so the suggestions grid can get its adapter in the constructor,
     * before any suggestions are loaded; this receives its product clicks.
     */
    private final AdditionalServiceAdapter mASAdapter = new AdditionalServiceAdapter(new ArrayList<>(), this);
    private TextView mTvSuggestedItems;
    /**
     * Replaced by the adapter's rebuilt cart in addItemToCart.
     */
    private Cart mCart;
    /**
     * Index in the product's damage-battery list used by addDamageBattery; set from the adapter
     * position callback and reset to 0 before a new request.
     */
    private int mBatterySelectIndex = 0;

    public CustomTotal(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // Inflating into this makes the layout's views children of this widget, so the lookups
        // below find them.
        View view = inflate(context, R.layout.custom_total, this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CustomTotal);

        try {

            boolean hideTitle = typedArray.getBoolean(R.styleable.CustomTotal_hideTitle, false);

            TextView tvTitle = view.findViewById(R.id.tvTitle);

            ((TextView) view.findViewById(R.id.tvClTotalSAR)).setText(Utils.getCurrency(getContext()));

            if (hideTitle) tvTitle.setVisibility(GONE);

        } finally {

            // Recycled in finally so the attribute array is released even if a lookup above
            // throws.
            typedArray.recycle();
        }

        initView(view);
    }

    private void initView(View view)
    {
        mCvTotal = view.findViewById(R.id.cvTotal);

        mTotalView = view.findViewById(R.id.vTotal);

        // Looked up inside mTotalView, so these ids are resolved within the VAT block only.
        mTvAmountAvailable = mTotalView.findViewById(R.id.tvAmountAvailable);
        mTvAmountRemain = mTotalView.findViewById(R.id.tvAmountRemain);
        mTvTotalAmount = mTotalView.findViewById(R.id.tvTotalAmount);
        mTvVat = mTotalView.findViewById(R.id.tvVat);
        mTvVatValue = mTotalView.findViewById(R.id.tvVatValue);
        mTvClTotalAmount = view.findViewById(R.id.tvClTotalAmount);

        mRvProducts = view.findViewById(R.id.rvProducts);

        mTvSuggestedItems = view.findViewById(R.id.tvSuggestedItems);
        mRvAdditionalServices = view.findViewById(R.id.rvAdditionalServices);

        mOSWithVat = mTotalView.findViewById(R.id.vOSWithVat);
        // Both breakdown blocks contain a list with the same id, so each is found through its own
        // parent to get the right one.
        mRvOSWithVat = mOSWithVat.findViewById(R.id.rvOtherServices);

        mOtherService = view.findViewById(R.id.vOtherService);
        mRvOServices = mOtherService.findViewById(R.id.rvOtherServices);


        // Also sets up the suggestions grid through initSuggestedItemsRecycler.
        initViewSar(mTotalView);
    }

    private void initViewSar(View view)
    {
        TextView tvAvailableSAR = view.findViewById(R.id.tvAvailableSAR);
        TextView tvRemainSAR = view.findViewById(R.id.tvRemainSAR);
        TextView tvVatSAR = view.findViewById(R.id.tvVatSAR);
        TextView tvTotalSAR = view.findViewById(R.id.tvTotalSAR);

        String currency = Utils.getCurrency(getContext());

        tvAvailableSAR.setText(currency);

        tvRemainSAR.setText(currency);

        tvVatSAR.setText(currency);

        tvTotalSAR.setText(currency);

        initSuggestedItemsRecycler();
    }

    private void initSuggestedItemsRecycler()
    {
        // Two columns of suggested services.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        mRvAdditionalServices.setHasFixedSize(true);

        mRvAdditionalServices.setLayoutManager(layoutManager);

        mRvAdditionalServices.setAdapter(mASAdapter);
    }

    public void onAddQuantityCallback(OnItemAdapterClickListener<Product> quantityCallback)
    {
        this.mQuantityCallback = quantityCallback;
    }

    public void onBatteryDamageCallback(OnItemAdapterClickListener<Product> batteryDamageCallback)
    {
        this.mBatteryDamageCallback = batteryDamageCallback;
    }

    public List<String> getBelongsTo()
    {
        // Needs mAdapter, which exists only after productsRecycler.
        return mAdapter.belongsTo();
    }

    public void addSuggestedItem(Product product) {

        // Uses the product the adapter returns for this suggestion, falling back to the suggestion
        // itself when it returns null.
        Product cartProduct = mAdapter.getProduct(product);

        if (null == cartProduct){

            cartProduct = product;

        }

        mAdapter.addItem(cartProduct);

        addItemToCart();
    }

    public void removeSuggestedItem(Product product)
    {
        Product cartProduct = mAdapter.getProduct(product);

        if (null == cartProduct) cartProduct = product;

        // Nothing is removed yet; removal happens only if the user confirms, and the suggestion is
        // passed so its selection can be cleared then.
        deleteDialog(cartProduct, product);
    }

    public void productsRecycler(final Cart cart, Boolean disable)
    {
        List<Product> products;

        mCart = cart;

        if (cart.getProducts() != null) {

            products = mCart.getProducts();

        }else{

            // A cart without a product list is shown as empty rather than failing.
            products = new ArrayList<>();
        }

        // null builds a display-only adapter, true builds one with the true flag, and false builds
        // the interactive adapter with click listeners and also requests suggestions.
        if (null == disable) {

            mAdapter = new NewCartAdapter(products);

        }else if (disable){

            mAdapter = new NewCartAdapter(products, true);

        }else{

            mAdapter = new NewCartAdapter(products, this, new OnPositionAdapterClickListener<Product>() {
                @Override
                public void onAdapterPosition(int adapterPosition) {

                    // Remembered so a later addDamageBattery puts the new entry at this position.
                    mBatterySelectIndex = adapterPosition;
                }

                @Override
                public void onItemClicked(Product item) {

                    boolean removed = false;

                    // A battery marked for removal is dropped; otherwise the damage dialog is requested
                    for (DamageBattery damageBattery : item.getDamageBatteries()) {

                        // The first entry with action 2 is removed; break stops iterating right
                        // after the list is changed.
                        if (damageBattery.getAction() == 2) {

                            item.getDamageBatteries().remove(damageBattery);

                            if (item.getDamageBatteries().isEmpty()) {

                                mBatterySelectIndex = 0;

                                // Puts back a placeholder with id "0" when the last entry goes, so
                                // the line keeps one open slot; checkIfDamagedBattery treats id
                                // "0" as that slot.
                                item.addDamageBattery(mBatterySelectIndex, new DamageBattery("0", "", -1));
                            }

                            addItemToCart();

                            removed = true;

                            break;
                        }
                    }

                    if (!removed) {

                        // With nothing to remove, the host is asked for damage details for this
                        // item; its answer returns through addDamageBattery.
                        mBatterySelectIndex = 0;

                        mProductItem = item;

                        mBatteryDamageCallback.onItemClicked(mProductItem);
                    }

                    // Refreshes the list in both branches.
                    mAdapter.setNotify();
                }
            });

            // Suggestions are loaded only in the interactive mode.
            suggestedItems();
        }

        mRvProducts.setHasFixedSize(true);

        mRvProducts.setLayoutManager(new LinearLayoutManager(getContext()));

        mRvProducts.setAdapter(mAdapter);

        mRvProducts.setNestedScrollingEnabled(false);

        // Totals are computed in every mode.
        calculateAmount();
    }

    private void otherServiceShow(double amount, View view, RecyclerView recyclerView)
    {
        // Any non-zero amount, negative too, shows the breakdown; zero hides it without building
        // the list.
        if (amount != 0)
        {
            view.setVisibility(VISIBLE);

            otherServicesRecycler(recyclerView);

        }else{

            view.setVisibility(GONE);
        }
    }

    public void otherServicesRecycler(RecyclerView recyclerView)
    {
        // A new adapter is built from the cart's other-service map on each call.
        SubServiceAdapter adapter = new SubServiceAdapter(getSubServicesList(mCart.otherService()), true);

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);

        recyclerView.setNestedScrollingEnabled(false);
    }

    public void calculateAmount()
    {
        double total = mCart.getTotal();

        // The map's "total" entry, or 0 when it is missing.
        double amount = getDouble(mCart.otherService().get("total"));

        if (mCart.isUseVat())
        {
            otherServiceShow(amount, mOSWithVat, mRvOSWithVat);

            double afterVat = mCart.getTotalAfterVat(amount + total);

            // Rate as a rounded percentage, e.g. a rate of 0.15 becomes 15.
            long vat = Math.round(mCart.getVat()*100);

            mTvVat.setText(Utils.getLiter2decimal(String.valueOf(vat)));

            // VAT amount on the products plus other services, e.g. totals 100 and 20 at rate 0.15
            // give 18.
            mTvVatValue.setText(Utils.getLiter2decimal(String.valueOf(mCart.getVat() * (amount + total))));

            mTvAmountAvailable.setText(Utils.getLiter2decimal(String.valueOf((amount + total))));

            // In VAT mode the remaining amount is always shown as 0.
            mTvAmountRemain.setText(String.valueOf(0));

            mTvTotalAmount.setText(Utils.getLiter2decimal(String.valueOf(afterVat)));

            mCvTotal.setVisibility(GONE);

            mTotalView.setVisibility(VISIBLE);
        }
        else
        {
            otherServiceShow(amount, mOtherService, mRvOServices);

            // Unformatted sum, e.g. 100 and 20 show as "120.0".
            mTvClTotalAmount.setText(String.valueOf(total + amount));

            mCvTotal.setVisibility(VISIBLE);

            mTotalView.setVisibility(GONE);
        }
    }

    public void addNewQuantity(int newQuantity)
    {
        // Applied only when the category limit allows the new count; mProductItem comes from the
        // last add-quantity click.
        if (checkCartQuantity(mProductItem, newQuantity))
        {
            mProductItem.setQuantity(newQuantity);

            mAdapter.setNotify();

            addItemToCart();
        }
    }

    public void addDamageBattery(DamageBattery damageBattery) {

        mProductItem.addDamageBattery(mBatterySelectIndex, damageBattery);

        // If the quantity still exceeds the number of entries, a placeholder with id "0" is added
        // at the next index so another battery can be described.
        if (mProductItem.getQuantity() > mProductItem.getDamageBatteries().size()) {

            mProductItem.addDamageBattery(mBatterySelectIndex + 1, new DamageBattery("0", "", -1));
        }

        mAdapter.setNotify();

        addItemToCart();
    }

    private void checkIfDamagedBattery(Product product) {

        // Only battery products that have sub-services keep damage-battery entries.
        if (!product.getSubService().isEmpty() && product.getBelongs_to().equals(Gdata.TYPE_BATTERY)) {

            boolean add = true;

            // Checks whether an open placeholder slot already exists.
            for (DamageBattery damageBattery : product.getDamageBatteries()) {

                if (damageBattery.getId().equals("0")) {

                    add = false;

                    break;
                }
            }

            // A lowered quantity drops only the last entry per call; a raised one adds a
            // placeholder only when none is open.
            if (product.getQuantity() < product.getDamageBatteries().size()) {

                product.getDamageBatteries().remove(product.getDamageBatteries().size() - 1);

            } else if (add && product.getQuantity() > product.getDamageBatteries()
                    .size()) {

                product.addDamageBattery(product.getDamageBatteries().size() + 3, new DamageBattery("0", "", -1));
            }
        }
    }

    private void addItemToCart()
    {
        // Totals are computed from the current mCart before it is replaced by the cart the adapter
        // builds from its list.
        calculateAmount();

        mCart = mAdapter.addProductsToCart();
    }

    private void deleteDialog(Product product, Product suggestedProduct) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setMessage(getContext().getString(R.string.delete_product));

        alert.setPositiveButton(R.string.Yes, (dialog, which) -> {

            // The cart is marked changed before the item is removed.
            Preferences.getInstance().saveCartChanged(true);

            if (null != suggestedProduct) {

                mASAdapter.removeSelect(suggestedProduct);
            }

            // When removeItem returns true, an empty Cart is saved and the host is finished, which
            // needs the context to be an Activity; otherwise only totals are recalculated, without
            // rebuilding mCart.
            if (mAdapter.removeItem(product)) {

                Preferences.getInstance().saveCart(new Cart());

                ((Activity) getContext()).finish();

            } else {

                calculateAmount();
            }

        }).setNegativeButton(R.string.no, (dialog, which) -> {

        }).create().show();
    }

    private boolean checkCartQuantity(Product product, int newQuantity) {

        int total = 0;

        // Sums quantities of all cart products in the same category, using newQuantity for the
        // product itself when it is non-zero, e.g. same-category items with 2 and 3, with the
        // first set to 4, give 7.
        for (Product cartProduct : mCart.getProducts()) {

            if (product.getBelongs_to().equals(cartProduct.getBelongs_to()))
            {
                if (newQuantity != 0 && product.getId() == cartProduct.getId()){

                    total += newQuantity;

                }else {

                    total += cartProduct.getQuantity();
                }
            }
        }

        // A result of 1 from checkQuantity rejects the change.
        if (mCart.getMaxQuantity().checkQuantity(total, product.getBelongs_to()) == 1)
        {
            // On the plain-click path (newQuantity 0) the product's quantity is lowered by one and
            // the list refreshed before rejecting.
            if (newQuantity == 0) {

                product.setQuantity(product.getQuantity() - 1);

                mAdapter.setNotify();
            }

            // The message resource is picked by the category name.
            Logging.toast(getContext(), Utils.getResId("you_cannot_add_more_" + product.getBelongs_to()));

            return false;
        }

        return true;
    }



    private void suggestedItems()
    {
        // Without a connection the suggestions views keep their layout visibility.
        if (Utils.checkInternetConnection(getContext()))
        {
            // The cart-changed flag is cleared when the request is made.
            Preferences.getInstance().saveCartChanged(false);

            int vehicleId =  Preferences.getInstance().getVehicle().getId();

            // The query uses the saved vehicle id and the categories present in the cart.
            MapValue mapValue = new MapValue(vehicleId, getBelongsTo());

            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                    .services(Utils.queryParams(mapValue)), new OnCallApiListener<ArrayList<Product>>() {
                @Override
                public void onSuccess(ArrayList<Product> result, String message)
                {
                    for (Product item : result) {

                        // Each result is passed to mCart.productFoundInCart with false before the
                        // adapter receives the list.
                        mCart.productFoundInCart(item, false);
                    }

                    mASAdapter.addItems(result);

                    mTvSuggestedItems.setVisibility(VISIBLE);

                    mRvAdditionalServices.setVisibility(VISIBLE);
                }

                @Override
                public void onError(ApiMessage e, String error) {

                    // On error the suggestions header and grid are both hidden.
                    mTvSuggestedItems.setVisibility(GONE);

                    mRvAdditionalServices.setVisibility(GONE);
                }
            });
        }
    }

    @Override
    public void onItemClicked(Product item)
    {
        // The adapter sets one flag on the item; it is cleared here so the next click is not read
        // the same way. Delete is checked first, then add-quantity, then a plain quantity change.
        if (item.isDelete())
        {
            item.setDelete(false);

            // Only service-type items are passed as suggestions too, so their suggestion selection
            // is cleared on delete.
            deleteDialog(item, item.getType().equals(Gdata.CART_SERVICE)
                    ? item
                    : null);
        }
        else if (item.isAddQuantity())
        {
            item.setAddQuantity(false);

            mProductItem = item;

            // The host's answer comes back through addNewQuantity.
            mQuantityCallback.onItemClicked(mProductItem);
        }
        else
        {
            // Zero means checking the quantities already in the cart.
            if (checkCartQuantity(item, 0)){

                checkIfDamagedBattery(item);

                addItemToCart();
            }
        }
    }

    /**
     * Keeps fee and installation entries as their own rows and folds every other entry except
     * "total" into one signed additions row, e.g. fees 10, plus 8 and minus 5 give [fees row,
     * additions 3].
     */
    private List<SubService> getSubServicesList(Map<String, Object> map) {

        List<SubService> list = new ArrayList<>();

        double total = 0;

        for (Map.Entry<String, Object> entry : map.entrySet()) {

            if (!entry.getKey().equals("total")) {

                // Every entry other than "total" must be a SubService or the cast fails.
                SubService subService = ((SubService) entry.getValue());

                if (!entry.getKey().equals(Gdata.SERVICE_FEES) &&
                        !entry.getKey().equals(Gdata.SERVICE_INSTALLATION))
                {
                    if (subService.isPlus()) {

                        total += subService.getPrice();
                    }
                    else {

                        total -= subService.getPrice();
                    }
                }
                else {

                    list.add(subService);
                }
            }
        }

        list.add(new SubService(Gdata.SERVICE_TOTAL_ADDITIONS, total, true, false, 0));

        return list;
    }

    private double getDouble(Object value) {

        if (null != value) {

            // Any non-null value must be a Double or the cast fails.
            return ((Double) value);
        }

        return 0;
    }

    @Override
    public void onProductClicked(Product product)
    {
        // A selected suggestion goes to the delete dialog; an unselected one is added with
        // quantity 1 and marked selected.
        if (product.isSelect())
        {
            removeSuggestedItem(product);

        }
        else {

            product.setQuantity(1);

            product.setSubService(product.addSubService(false));

            mASAdapter.addSelect(product);

            addSuggestedItem(product);
        }

        // Marked changed in both branches, before any dialog answer.
        Preferences.getInstance().saveCartChanged(true);
    }
}
