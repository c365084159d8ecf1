/*
 * Shows a tree of services fetched for the stored vehicle, lets the user drill into it, and
 * toggles leaf products in the saved cart. onCreate reads the vehicle id, binds views and calls
 * services(). The result is kept as the top-level list in mRoot and flattened into mAllProducts,
 * and initTreeView builds the root nodes from mRoot. A click on a node with children adds those
 * children from mAllProducts by parent id. A childless node with no type fetches its products
 * through productsApi, and a typed node is toggled in the cart. mParentIds records the service ids
 * already fetched and is cleared on every rebuild, and onResume rebuilds the tree when the cart
 * size has changed.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solbevex.service.activities.tree.holder.CheckBoxItemHolder;
import com.solbevex.service.activities.tree.holder.IconTreeItemHolder;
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
import com.solbevex.service.models.Vehicle;
import com.solbevex.service.R;
import com.tuyenmonkey.mkloader.MKLoader;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SelectServiceActivity extends AppCompatActivity {

    private ImageView mIvBackground;
    private MKLoader mkLoader;
    private TextView mTvTitle, mTvCartCount;
    /**
     * Last cart size shown on the badge; onResume compares the stored cart against it to decide
     * whether to rebuild.
     */
    private int mCartCount = 0;

    /**
     * Service ids whose products were fetched or came back empty, so productsApi runs at most once
     * per id until initTreeView clears the list.
     */
    private final ArrayList<Integer> mParentIds = new ArrayList<>();
    /**
     * Every product at any depth, filled by addAll and scanned by addNode to find a node's
     * children.
     */
    private final ArrayList<Product> mAllProducts = new ArrayList<>();
    /**
     * Top-level products only, used as the first row of tree nodes.
     */
    private final ArrayList<Product> mRoot = new ArrayList<>();
    /**
     * Stays 0 when no vehicle is stored, and 0 is then sent in both requests.
     */
    private int mVehicleId = 0;
    /**
     * Routes each click by product: nodes with children expand from the flat list, typeless leaves
     * load their products, and typed leaves toggle the cart. The title shows the clicked product
     * prefixed with a backslash.
     */
    private final TreeNode.TreeNodeClickListener nodeClickListener = (node, value) -> {
        Product selectedProduct = (Product) value;
        mTvTitle.setText("\\" + selectedProduct.getTitle());

        if (selectedProduct.isChildren()) {
            addNode(node, selectedProduct);
            return;
        }
        //case last child
        if (selectedProduct.getType() == null) {
            // productsApi builds its query from this global and its callbacks record it in
            // mParentIds, so it must be set first. showProgress makes the window ignore touches
            // during the request, so no other click here can change it in the meantime.
            Gdata.serviceId = selectedProduct.getId();

            // Skips the request when this service was already fetched, which also stops the two
            // performClick calls in productsApi from fetching again.
            boolean alreadyLoaded = false;
            for (int loadedId : mParentIds)
                if (selectedProduct.getId() == loadedId) {
                    alreadyLoaded = true;
                    break;
                }
            if (!alreadyLoaded) productsApi(node);
        } else {
            addToCart(selectedProduct, node);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_test_two);

        getVehicleId();
        initView();
        services();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: a cart of 2 at the first resume, against mCartCount 0, updates the badge, but
        // no tree is built while services() has not returned because mRoot is still empty. After
        // the cart screen drops one item, 1 differs from 2 and the tree is rebuilt, so checkbox
        // states are read from the cart again.
        int cartCount = Preferences.getInstance().getCart().getProducts().size();
        if (mCartCount != cartCount) {
            notifyCartCount(cartCount);
            initTreeView();
        }
    }

    private void getVehicleId() {
        Vehicle vehicle = Preferences.getInstance().getVehicle();
        if (vehicle != null) mVehicleId = vehicle.getId();
    }

    private void initView() {
        mkLoader = findViewById(R.id.mkLoader);
        mIvBackground = findViewById(R.id.ivBackground);
        mTvTitle = findViewById(R.id.tvTitle);
        mTvCartCount = findViewById(R.id.tvCartCount);
        findViewById(R.id.flCart).setOnClickListener(view -> goToCart());
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
    }

    private void initTreeView() {
        // There is nothing to build before services() succeeds, and onResume can get here first.
        if (mRoot.isEmpty()) return;

        ViewGroup containerView = findViewById(R.id.container);
        // Clearing the old views and ids drops product nodes fetched earlier, so they are fetched
        // again on the next click.
        containerView.removeAllViews();
        mParentIds.clear();

        TreeNode root = TreeNode.root();
        for (Product p : mRoot) root.addChild(new TreeNode(p));

        AndroidTreeView treeView = new AndroidTreeView(this, root);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setDefaultViewHolder(IconTreeItemHolder.class);
        treeView.setDefaultNodeClickListener(nodeClickListener);

        containerView.addView(treeView.getView());
    }

    /**
     * This is a depth-first flatten: root 1 with child 5, whose child is 9, gives mAllProducts [1, 5, 9].
     */
    private void addAll(ArrayList<Product> list) {
        for (Product product : list) {
            mAllProducts.add(product);
            if (!product.getProducts().isEmpty())
                addAll(product.getProducts());
        }
    }

    private void addNode(TreeNode parentNode, Product selectedProduct) {
        int size = mAllProducts.size();
        // Children are added only the first time: a node that already has children is left as is,
        // so repeated clicks don't duplicate them, and a product whose id equals its own parent_id
        // gets none. Example: clicking 5 with mAllProducts [1, 5, 9], where 9 has parent_id 5,
        // adds one child, 9.
        if (selectedProduct.getId() != selectedProduct.getParent_id())
            if (parentNode.getChildren().isEmpty())
                for (int i = 0; i < size; i++) {
                    Product product = mAllProducts.get(i);
                    if (selectedProduct.getId() == product.getParent_id())
                        parentNode.addChild(new TreeNode(mAllProducts.get(i)));
                }
    }

    private void services() {
        if (Utils.checkInternetConnection(this)) {
            showProgress();
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().services(mVehicleId, 0, Gdata.language), new OnCallApiListener<ArrayList<Product>>() {
                @Override
                public void onSuccess(ArrayList<Product> result, String message) {
                    // Flattening comes before building the tree because addNode reads mAllProducts
                    // on the first click; mRoot is appended to, and services() runs only from
                    // onCreate.
                    mRoot.addAll(result);
                    addAll(result);
                    initTreeView();
                    hideProgress();
                }

                @Override
                public void onError(ApiMessage code, String message) {
                    // EMPTY_DATA shows a no-data toast, ERROR shows the server's message, and any
                    // other code shows a generic one; productsApi maps codes the same way.
                    hideProgress();
                    if (code == ApiMessage.EMPTY_DATA) Logging.toast(SelectServiceActivity.this, getString(R.string.there_is_no_data));
                    else Logging.toast(SelectServiceActivity.this, code != ApiMessage.ERROR ? getString(R.string.wentwrong) : message);
                }
            });
        } else {
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }

    private void productsApi(final TreeNode parentNode) {
        if (Utils.checkInternetConnection(this)) {
            showProgress();
            // Queries the products of the service in Gdata.serviceId for this vehicle.
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().serviceProducts(Utils.queryParams(new MapValue(mVehicleId, String.valueOf(Gdata.serviceId), false))), new OnCallApiListener<ArrayList<Product>>() {
                @Override
                public void onSuccess(ArrayList<Product> result, String message) {
                    hideProgress();
                    // Recording the id before the clicks below keeps the re-fired click listener
                    // from sending this request again.
                    mParentIds.add(Gdata.serviceId);
                    for (Product p : result) {
                        // Marks products already in the cart as selected before their checkbox
                        // nodes are created.
                        productFoundInCart(p);
                        parentNode.addChild(new TreeNode(p).setViewHolder(new CheckBoxItemHolder(SelectServiceActivity.this)));
                    }
                    // Each performClick goes through the node's click handling and the listener
                    // again; two of them toggle the node twice, leaving it open with the newly
                    // added children shown.
                    parentNode.getViewHolder().getView().performClick();
                    parentNode.getViewHolder().getView().performClick();
                }

                @Override
                public void onError(ApiMessage code, String message) {
                    hideProgress();
                    if (code == ApiMessage.EMPTY_DATA) {
                        // An empty result also counts as loaded, so the service is not asked again
                        // until the tree is rebuilt.
                        mParentIds.add(Gdata.serviceId);
                        Logging.toast(SelectServiceActivity.this, getString(R.string.there_is_no_data));
                    } else
                        Logging.toast(SelectServiceActivity.this, code != ApiMessage.ERROR ? getString(R.string.wentwrong) : message);
                }
            });
        } else {
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }

    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mIvBackground.setVisibility(View.VISIBLE);
        // Blocks all touches on the window until hideProgress clears the flag, which is why each
        // success and error callback calls hideProgress.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mIvBackground.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void goToCart() {
        // Decides from the badge text, not the stored cart, so it depends on notifyCartCount
        // having set the text.
        if (mTvCartCount.getText().toString().equals("0"))
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.cart_empty));
        else startActivity(new Intent(this, CartActivity.class));
    }

    private void notifyCartCount(int count) {
        mCartCount = count;
        mTvCartCount.setText(String.valueOf(mCartCount));
        // An empty cart hides the badge rather than showing 0.
        if (mCartCount == 0) mTvCartCount.setVisibility(View.GONE);
        else mTvCartCount.setVisibility(View.VISIBLE);
    }

    private void addToCart(Product selectedProduct, TreeNode parentNode) {
        // Works on the saved cart's list and writes the whole cart back below.
        Cart cart = Preferences.getInstance().getCart();
        List<Product> list = cart.getProducts();

        Product foundProduct = null;
        // Products are matched by id, not by object identity.
        for (Product p : list)
            if (p.getId() == selectedProduct.getId()) {
                foundProduct = p;
                break;
            }

        // The clicked node must carry a CheckBoxItemHolder, as the nodes created by productsApi
        // do.
        CheckBoxItemHolder holder = (CheckBoxItemHolder) parentNode.getViewHolder();
        // A product not yet in the cart is added as its cart copy with quantity 1 (the cart reads
        // its category and fees too). One already in the cart is removed only while its checkbox
        // is checked; otherwise the list is unchanged. The cart is saved and the badge refreshed
        // in every case.
        if (foundProduct == null) {
            foundProduct = selectedProduct.addProduct(1);
            list.add(foundProduct);
            holder.getCheckBox().setChecked(true);
        } else if (holder.getCheckBox().isChecked()) {
            list.remove(foundProduct);
            holder.getCheckBox().setChecked(false);
        }
        Preferences.getInstance().saveCart(cart);
        notifyCartCount(list.size());
    }

    private void productFoundInCart(Product product) {
        // Only ever sets the flag to true; a product not in the cart keeps whatever flag it came
        // with.
        boolean found = false;
        for (Product p : Preferences.getInstance().getCart().getProducts())
            if (p.getId() == product.getId()) {
                found = true;
                break;
            }
        if (found) product.setSelect(true);
    }
}
