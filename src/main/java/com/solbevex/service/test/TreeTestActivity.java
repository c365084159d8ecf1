/*
 * Drives a drill-down browser of four horizontal service levels and a two-column product grid,
 * filled level by level from the API, starting with the children of id 0. A ServiceAdapter click
 * reports its level, which becomes mPosition. The clicked product then moves mPosition one level
 * deeper, or straight to the grid for leaves, and that level is filled from the per-level cache in
 * mLists or fetched and cached. Grid clicks add or remove products in the cart kept by
 * Preferences, and the badge and grid are refreshed when the saved cart size differs on resume.
 * While a request runs the window ignores touches, so mPosition stays fixed until its callback
 * uses it.
 */
package com.solbevex.service.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.activities.CartActivity;
import com.solbevex.service.adapters.OnPositionAdapterClickListener;
import com.solbevex.service.adapters.OnProductClickListener;
import com.solbevex.service.adapters.ProductAdapter;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.Product;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeTestActivity extends AppCompatActivity implements OnPositionAdapterClickListener<Product>, OnProductClickListener {

    private MKLoader mkLoader;
    private ImageView mIvBackground;
    private TextView mTvCartCount;
    private Button mBtnCart;

    private final ProductAdapter mAdapter = new ProductAdapter(new ArrayList<>(), this);
    /**
     * Indexes 0 to 3 are the service levels and index 4 is the product grid; mPosition indexes
     * into this list.
     */
    private final ArrayList<RecyclerView> mRecyclers = new ArrayList<>(5);
    /**
     * One adapter per service level, each built with its own index as the level it reports back.
     */
    private final ArrayList<ServiceAdapter> mAdapters = new ArrayList<>(4);
    /**
     * One cache per level, in the same index order as mRecyclers, mapping the id whose children
     * were requested to the list received; an empty list records that the server had no data.
     */
    private final ArrayList<Map<Integer, ArrayList<Product>>> mLists = new ArrayList<>(5);
    /**
     * Level currently being filled: 0 to 3 for services, 4 for the grid.
     */
    private int mPosition = 0;
    /**
     * Cart size last shown in the badge, compared against the saved cart in onResume.
     */
    private int mCartCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_test);

        initView();

        // Root request: with mPosition still 0, the result is cached under id 0 and shown in the
        // first level.
        services(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        int cartCount = Preferences.getInstance().getCart().getProducts().size();

        // Also runs on the first resume whenever the saved cart is already non-empty, because
        // mCartCount starts at 0.
        if (mCartCount != cartCount) {
            notifyCartCount(cartCount);
            // Dropping the cached grid forces products() on the next visit, so select flags are
            // rebuilt from the changed cart.
            productAdapterNotify();
        }
    }

    private void initView() {
        mkLoader = findViewById(R.id.mkLoader);
        mIvBackground = findViewById(R.id.ivBackground);
        mTvCartCount = findViewById(R.id.tvCartCount);
        mBtnCart = findViewById(R.id.btnCart);

        mRecyclers.add(findViewById(R.id.rvService));
        mRecyclers.add(findViewById(R.id.rvServiceOne));
        mRecyclers.add(findViewById(R.id.rvServiceTwo));
        mRecyclers.add(findViewById(R.id.rvServiceThree));
        mRecyclers.add(findViewById(R.id.rvProducts));
        mAdapters.add(new ServiceAdapter(TreeTestActivity.this, false, 0));
        mAdapters.add(new ServiceAdapter(TreeTestActivity.this, true, 1));
        mAdapters.add(new ServiceAdapter(TreeTestActivity.this, false, 2));
        mAdapters.add(new ServiceAdapter(TreeTestActivity.this, true, 3));
        mLists.add(new HashMap<>());
        mLists.add(new HashMap<>());
        mLists.add(new HashMap<>());
        mLists.add(new HashMap<>());
        mLists.add(new HashMap<>());

        initRecyclerView(mRecyclers.get(0), mAdapters.get(0), new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initRecyclerView(mRecyclers.get(1), mAdapters.get(1), new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initRecyclerView(mRecyclers.get(2), mAdapters.get(2), new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initRecyclerView(mRecyclers.get(3), mAdapters.get(3), new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initRecyclerView(mRecyclers.get(4), mAdapter, new GridLayoutManager(this, 2));

        mBtnCart.setOnClickListener(v -> goToCart());
        findViewById(R.id.flCart).setOnClickListener(v -> goToCart());
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }

    private void initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mIvBackground.setVisibility(View.VISIBLE);
        mBtnCart.setVisibility(View.INVISIBLE);
        // Blocking touches keeps clicks from changing mPosition while a request's callback is
        // pending; both callback paths call hideProgress to lift it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mIvBackground.setVisibility(View.INVISIBLE);
        mBtnCart.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    /**
     * Hides levels from mPosition up to the grid, but never level 0. For example, with mPosition 2
     * it hides 4, 3 and 2 and leaves 1 visible; with mPosition 4 only the grid is hidden.
     */
    private void hideRecyclerToPosition() {
        for (int i = 4; i > 0; i--) {

            if (i >= mPosition) {
                mRecyclers.get(i).setVisibility(View.GONE);
                Logging.log("Position: GONE " + i);
            } else {
                Logging.log("Position: VISIBLE " + i);
            }

        }

    }

    @Override
    public void onAdapterPosition(int parentPosition) {
        // Called by ServiceAdapter before onItemClicked, so mPosition here is the clicked row's
        // level.
        mPosition = parentPosition;
    }

    @Override
    public void onItemClicked(Product model) {
        // The children of a row at level N go to level N+1. For example, a click in level 1 makes
        // mPosition 2, and the hide below clears levels 2 to 4, so older deeper results leave the
        // screen.
        ++mPosition;

        hideRecyclerToPosition();

        // For a leaf, or a node that reached the grid's level, its id becomes the products cache
        // key and the grid is targeted. Hiding already ran with the earlier level, so the levels
        // between the clicked one and the grid stay hidden.
        if (!model.isChildren() || mPosition == 4) {
            Gdata.service_id = String.valueOf(model.getId());
            mPosition = 4;
        }
        // For a leaf this id matches Gdata.service_id, which products() uses as its query and
        // cache key.
        addNewItems(model.getId());
    }

    private void addNewItems(int id) {

        // A null entry means this id was never loaded at this level. An empty list means the
        // server reported no data earlier, so no request is repeated.
        ArrayList<Product> productArrayList = mLists.get(mPosition).get(id);

        if (productArrayList != null) {

            if (productArrayList.isEmpty()) {
                Logging.toast(this, getString(R.string.there_is_no_data));

                // The empty list is still handed on below, which clears the target adapter.
                hideRecyclerToPosition();
            }
            if (mPosition == 4) {
                addListAdapterItems(productArrayList);
            } else {
                addItems(productArrayList);
            }
        } else {

            if (mPosition == 4) {
                products();
            } else {
                services(id);
            }
        }
    }

    private void addItems(ArrayList<Product> productArrayList) {
        // Clearing first also drops this level's highlight and selection, so a reloaded level
        // starts unselected.
        mAdapters.get(mPosition).clearItems();
        mAdapters.get(mPosition).addItems(productArrayList);
        mRecyclers.get(mPosition).setVisibility(View.VISIBLE);
    }

    private void addListAdapterItems(ArrayList<Product> productArrayList) {
        mAdapter.clearItems();
        mAdapter.addItems(productArrayList);
        mRecyclers.get(mPosition).setVisibility(View.VISIBLE);
    }

    private void productAdapterNotify() {
        // Clears every cached product list, not only the current service's.
        mLists.get(4).clear();
        mAdapter.clearItems();
        mRecyclers.get(mPosition).setVisibility(View.GONE);
        hideRecyclerToPosition();
    }

    private void services(int id) {
        if (Utils.checkInternetConnection(this)) {
            showProgress();

            // Requests the children of id in the saved language.
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().services(0, id, Preferences.getInstance().getLanguage()),
                    new OnCallApiListener<ArrayList<Product>>() {
                        @Override
                        public void onSuccess(ArrayList<Product> value, String message) {
                            // Stored under the clicked id at the level mPosition held when the
                            // request began, which touch blocking keeps unchanged.
                            mLists.get(mPosition).put(id, value);

                            if (mPosition == 4){
                                addListAdapterItems(value);
                            } else {
                                addItems(value);
                            }

                            hideProgress();
                        }

                        @Override
                        public void onError(ApiMessage apiMessage, String message) {

                            hideProgress();

                            if (apiMessage == ApiMessage.EMPTY_DATA) {
                                // Caching the empty result makes the next click on the same item
                                // show the toast from addNewItems without a request. Other errors
                                // cache nothing, so that click retries.
                                mLists.get(mPosition).put(id, new ArrayList<>());
                                hideRecyclerToPosition();
                                Logging.toast(TreeTestActivity.this, getString(R.string.there_is_no_data));
                            } else {
                                String msg;
                                // ERROR shows the message the callback received; any other kind
                                // shows the generic wentwrong text.
                                if (apiMessage == ApiMessage.ERROR) {
                                    msg = message;
                                } else {
                                    msg = getString(R.string.wentwrong);
                                }
                                Logging.toast(TreeTestActivity.this, msg);
                            }
                        }
                    });
        } else {
            // Neither a request nor the progress overlay starts here, so mPosition and the hidden
            // levels stay as onItemClicked left them.
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }

    private void products() {
        if (Utils.checkInternetConnection(this)) {
            showProgress();

            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                            .serviceProducts(Utils.queryParams(new MapValue(0,
                                    Gdata.service_id,
                                    false))),
                    new OnCallApiListener<ArrayList<Product>>() {

                        @Override
                        public void onSuccess(ArrayList<Product> value, String message) {

                            // Marks products already in the saved cart before they are shown and
                            // cached, so the grid reflects the cart.
                            for (Product product : value) {
                                productFoundInCart(product);
                            }

                            // Keyed by the numeric service id at level 4, the same key addNewItems
                            // looks up after a leaf click.
                            mLists.get(mPosition).put(Integer.parseInt(Gdata.service_id), value);
                            addListAdapterItems(value);
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiMessage apiMessage, String message) {

                            hideProgress();

                            if (apiMessage == ApiMessage.EMPTY_DATA) {
                                mLists.get(mPosition).put(Integer.parseInt(Gdata.service_id), new ArrayList<>());
                                hideRecyclerToPosition();
                                Logging.toast(TreeTestActivity.this, getString(R.string.there_is_no_data));
                            } else {
                                String msg;
                                if (apiMessage == ApiMessage.ERROR) {
                                    msg = message;
                                } else {
                                    msg = getString(R.string.wentwrong);
                                }
                                Logging.toast(TreeTestActivity.this, msg);
                            }
                        }
                    });
        } else {
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }

    private void goToCart() {
        // Reads the badge text, which notifyCartCount writes only for a nonzero count and
        // otherwise hides.
        if (mTvCartCount.getText().toString().equals("0")) {
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.cart_empty));
        } else {
            startActivity(new Intent(this, CartActivity.class));
        }
    }

    private void notifyCartCount(int cartCount) {
        mCartCount = cartCount;
        // A count of 0 hides the badge without changing its text.
        if (cartCount == 0) {
            mTvCartCount.setVisibility(View.GONE);
        } else {
            mTvCartCount.setVisibility(View.VISIBLE);
            mTvCartCount.setText(String.valueOf(cartCount));
        }
    }

    @Override
    public void onProductClicked(Product product) {
        addToCart(product);
    }

    /**
     * Matches cart entries by id. A missing product is added as the object addProduct(1) returns,
     * with addSubService(false) as its sub-service. An existing entry is removed only when the
     * clicked product's select flag is off, and is otherwise left as it is. The cart is saved and
     * the badge updated in every case.
     */
    private void addToCart(Product product) {
        Cart cart = Preferences.getInstance().getCart();
        List<Product> products = cart.getProducts();
        Product productFound = null;

        for (Product pro : products) {
            if (pro.getId() == product.getId()) {
                productFound = pro;
                break;
            }
        }

        if (productFound == null) {
            Product newProduct = product.addProduct(1);
            newProduct.setSubService(newProduct.addSubService(false));
            products.add(newProduct);
        } else if (!product.isSelect()) {
            products.remove(productFound);
        }

        Preferences.getInstance().saveCart(cart);
        notifyCartCount(products.size());
    }

    /**
     * Only sets the flag to true on an id match; a product not in the cart keeps whatever flag it
     * arrived with.
     */
    private void productFoundInCart(Product product) {
        List<Product> products = Preferences.getInstance().getCart().getProducts();

        for (Product pro : products) {
            if (pro.getId() == product.getId()) {
                product.setSelect(true);
                break;
            }
        }
    }
}
