/*
 * Shows the saved vehicle's services as an expandable tree and lets the user tick leaf products in
 * or out of the saved cart. services() fetches the category tree, keeps its top level in mRoot and
 * every level flattened into mList, and initTreeView() builds the root nodes. A click on a node
 * with children fills it from mList. A click on an untyped leaf fetches that service's products
 * once, through productsApi(). A click on a typed product toggles it in the cart through
 * addToCart(). While either request runs, the window ignores touches, from showProgress() until
 * hideProgress().
 */
package com.solbevex.service.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.tree.holder.CheckBoxItemHolder;
import com.solbevex.service.activities.tree.holder.IconTreeItemHolder;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceFragment extends BaseFragment {

    /**
     * Ids of services whose products were already fetched, or came back empty. The click listener
     * checks this list before calling productsApi. initTreeView clears it, because rebuilt nodes
     * have no product children yet.
     */
    private final ArrayList<Integer> mParentIds     = new ArrayList<>();
    /**
     * Every product in the services answer at any depth, flattened by addAll. addNode scans it by
     * parent_id to build child nodes on demand.
     */
    private final ArrayList<Product> mList          = new ArrayList<>();
    /**
     * Only the top level of the services answer; initTreeView turns each entry into a root child.
     */
    private final ArrayList<Product> mRoot          = new ArrayList<>();
    private       MKLoader           mkLoader;
    /**
     * Stays 0 when no vehicle is saved, and that 0 is then sent in both queries.
     */
    private       int                mVehicleId     = 0;
    private       TextView           mTvTitle;
    private       ViewGroup          mContainerView;
    /**
     * Breadcrumb text. It is replaced with an empty builder on every click before setTitleTrack
     * fills it again.
     */
    private       StringBuilder      mTitle         = new StringBuilder();

    /**
     * Three cases, chosen by the clicked product. A product with children is expanded from mList.
     * A product without a type is a service, whose products are fetched unless its id is already
     * in mParentIds. Any typed product is added to or removed from the cart.
     */
    private final TreeNode.TreeNodeClickListener nodeClickListener = (node, value) -> {
        Product product     = (Product)value;
        mTitle              = new StringBuilder();
        setTitleTrack(node);
        if (product.isChildren()) addNode(node,product);
        else {
            if (product.getType() == null) {
                // This is set before the loaded check, so it names the last clicked service even
                // when no request follows. productsApi reads it again in its callbacks to fill
                // mParentIds.
                Gdata.serviceId = product.getId();
                // products of this service are already loaded
                for (int id : mParentIds) {
                    if (product.getId() == id) return;
                }
                productsApi(node);
            }else addToCart(product,node);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_tree, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getVehicleId(view);
        initView(view);
        services();
    }

    @Override
    public void onResume() {
        super.onResume();
        // services() replaces mRoot and mList when its answer arrives.
        if (Preferences.getInstance().isCartChanged()) {
            services();
        }
    }

    /**
     * Runs before services() so the query carries the vehicle id. With no saved vehicle, the id
     * stays 0 and the plate view is left unfilled.
     */
    private void getVehicleId(View parentView) {
        Vehicle vehicle = Preferences.getInstance().getVehicle();
        if (vehicle != null) {
            mVehicleId = vehicle.getId();
            plateData(parentView.findViewById(R.id.vPlateVehicle), vehicle);
        }
    }

    private void plateData(@NonNull View plateView, Vehicle vehicle) {
        CustomPlate plate = plateView.findViewById(R.id.cvPlate);
        TextView price = plateView.findViewById(R.id.tvPrice);
        TextView brand = plateView.findViewById(R.id.tvCarBrand);
        TextView model = plateView.findViewById(R.id.tvCarModel);
        plate.addVehicle(vehicle);
        // Concatenation turns the balance into text, so setText receives a CharSequence.
        price.setText(vehicle.getBalance() + "");
        brand.setText(vehicle.getCar_brand());
        model.setText(vehicle.getCar_model());
    }


    private void initView(@NonNull View parentView) {
        mkLoader            = parentView.findViewById(R.id.mkLoader);
        mTvTitle            = parentView.findViewById(R.id.tvTitle);
        mContainerView      = parentView.findViewById(R.id.container);
    }

    /**
     * An empty mRoot returns early and leaves any previous tree on screen. Only the top level is
     * created here; deeper levels are added by addNode or productsApi when a node is clicked.
     */
    private void initTreeView() {
        if (mRoot.isEmpty()) return;
        mContainerView.removeAllViews();
        // Fresh nodes have no fetched products. If old ids stayed in this list, a click on those
        // services would return at the loaded check and never request them.
        mParentIds.clear();
        TreeNode root = TreeNode.root();
        for (Product product : mRoot) root.addChild(new TreeNode(product));
        AndroidTreeView treeView = new AndroidTreeView(requireContext(), root);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setDefaultViewHolder(IconTreeItemHolder.class);
        treeView.setDefaultNodeClickListener(nodeClickListener);
        mContainerView.addView(treeView.getView());
    }


    /**
     * Walks from the clicked node up through its parents. It appends a backslash and the title of
     * each untyped product, and updates the title view after each append. The clicked node comes
     * first. For example, clicking "Filters" under "Maintenance" gives "\Filters\Maintenance". A
     * title already contained in the text is neither appended nor walked past.
     */
    private void setTitleTrack(TreeNode node) {
        Product product = (Product)node.getValue();
        if (product == null) return;
        if (!mTitle.toString().contains(product.getTitle())) {
            if (product.getType() == null) {
                mTitle.append("\\")
                        .append(product.getTitle());
                mTvTitle.setText(mTitle.toString());
            }
            // Recursion stops once the parent holds no value, as the root built in initTreeView
            // does not.
            if (node.getParent().getValue() != null) setTitleTrack(node.getParent());
        }
    }

    /**
     * Depth-first flattening. For A with children B and C, where B has child D, mList becomes A,
     * B, D, C. Each product's getProducts() must return a list, even an empty one.
     */
    private void addAll(ArrayList<Product> list) {
        for (Product product : list) {
            mList.add(product);
            if (!product.getProducts().isEmpty()) addAll(product.getProducts());
        }
    }

    /**
     * Children are built with the default IconTreeItemHolder, by a linear scan over mList for
     * entries whose parent_id equals this product's id.
     */
    private void addNode(TreeNode node, Product product) {
        int size = mList.size();
        // A product that is its own parent is skipped, since it would match itself. A node that
        // already has children is skipped, so repeated clicks do not add duplicates.
        if (product.getId() != product.getParent_id() && node.getChildren().isEmpty())
            for (int i = 0; i < size; i++)
                if (product.getId() == mList.get(i).getParent_id())
                    node.addChild(new TreeNode(mList.get(i)));

    }

    /**
     * Fetches the whole service tree for mVehicleId in the saved language. On success it rebuilds
     * mRoot, mList and the tree view. The isAdded checks keep a late answer from touching a
     * detached fragment.
     */
    private void services() {
        if (isAdded()) {
            if(Utils.checkInternetConnection(requireContext())) {
                // The changed flag is cleared before the request, so onResume does not start a
                // second load for the same change.
                Preferences.getInstance().saveCartChanged(false);
                showProgress();
                RetrofitApi.getInstance().dataApi(
                        RetrofitApi.getInstance()
                                .getUserService()
                                .services(mVehicleId, 0,
                                Preferences.getInstance().getLanguage()),
                        new OnCallApiListener<ArrayList<Product>>() {
                    @Override
                    public void onSuccess(ArrayList<Product> response, String message) {
                        if (isAdded()) {
                            // A reload replaces the tree, so the flat list starts again too.
                            mRoot.clear();
                            mList.clear();
                            mRoot.addAll(response);
                            addAll(response);
                            // Once the tree is built, hideProgress releases the window touch
                            // block.
                            initTreeView();
                            hideProgress();
                        }
                    }
                    @Override
                    public void onError(ApiMessage apiMessage, String message) {
                        if (isAdded()) {
                            try {
                                hideProgress();
                                // An empty answer and an expired session get their own handling.
                                // ERROR shows the server's message, and any other result shows a
                                // generic text. Exceptions here are printed, not thrown.
                                if (apiMessage == ApiMessage.EMPTY_DATA) {
                                    Logging.toast(requireContext(),
                                            getString(R.string.there_is_no_data));
                                } else if (apiMessage == ApiMessage.UNAUTHENTICATED)  {
                                    DialogHelper.showSessionExpiredDialog(getActivity(), message);
                                } else Logging.toast(requireContext(),apiMessage == ApiMessage.ERROR
                                            ? message : getString(R.string.wentwrong));
                            }catch (Exception ex) { ex.printStackTrace(); }
                        }
                    }
                });
            }else {
                if (isAdded())
                    DialogHelper.errorBottomSheetDialog(this,getString(R.string.Networkconnectionfailed));
            }
        }
    }


    /**
     * Fetches the products of the service in Gdata.serviceId and adds them as checkbox children
     * under the clicked node. Gdata.serviceId is read when the answer arrives, not when the
     * request starts.
     */
    private void productsApi(TreeNode node) {
        if (isAdded()) {
            if(Utils.checkInternetConnection(requireContext())) {
                showProgress();
                RetrofitApi.getInstance().dataApi(
                        RetrofitApi.getInstance()
                                .getUserService()
                                .serviceProducts(Utils.queryParams(
                                        new MapValue(mVehicleId,
                                                String.valueOf(Gdata.serviceId),
                                                false))),
                        new OnCallApiListener<ArrayList<Product>>() {
                    @Override
                    public void onSuccess(ArrayList<Product> response, String message) {
                        if (isAdded()) {
                            hideProgress();
                            // The id is recorded before the clicks below. A later click on this
                            // node then returns at the loaded check instead of fetching the same
                            // products again.
                            mParentIds.add(Gdata.serviceId);
                            for(Product product :response) {
                                // Marks the product as selected when the cart holds the same id,
                                // so its checkbox starts in the right state.
                                productFoundInCart(product);
                                TreeNode childNode = new TreeNode(product)
                                        .setViewHolder(new CheckBoxItemHolder(requireContext()));
                                node.addChild(childNode);
                            }
                            // show sub services
                            node.getViewHolder().getView().performClick();
                            // close sub services
                            node.getViewHolder().getView().performClick();
                        }
                    }
                    @Override
                    public void onError(ApiMessage apiMessage, String message) {
                        if (isAdded()) {
                            try {
                                hideProgress();
                                if (apiMessage == ApiMessage.EMPTY_DATA) {
                                    // An empty answer is recorded too, so clicking the same
                                    // service again does not repeat a request that returned
                                    // nothing.
                                    mParentIds.add(Gdata.serviceId);
                                    Logging.toast(requireContext(),
                                            getString(R.string.there_is_no_data));
                                } else  Logging.toast(requireContext(),apiMessage == ApiMessage.ERROR
                                        ? message : getString(R.string.wentwrong));
                            }catch (Exception ex) { ex.printStackTrace(); }
                        }
                    }
                });
            }else {
                if (isAdded())
                    DialogHelper.errorBottomSheetDialog(this,getString(R.string.Networkconnectionfailed));
            }
        }
    }


    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches until hideProgress clears it. Every
     * callback path that runs while the fragment is added calls hideProgress.
     */
    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        if (getActivity() != null)
            getActivity()
                    .getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onDestroyView() {
        // A request still running when the view goes never reaches hideProgress.
        hideProgress();
        super.onDestroyView();
    }


    /**
     * Toggles one product in the saved cart, matching by id. A product not yet in the cart is
     * added with its checkbox ticked, unless a cart item of the same category blocks it. A product
     * already in the cart is removed only while its checkbox is ticked.
     */
    private void addToCart(Product product,TreeNode node) {
        Cart cart = Preferences.getInstance().getCart();
        List<Product> items = cart.getProducts();
        Product productAdded = null;
        for (Product item : items) {
            if (item.getId() == product.getId()) {
                productAdded = item;
                break;
            }
        }
        CheckBoxItemHolder itemHolder = (CheckBoxItemHolder) node.getViewHolder();
        if (productAdded == null) {
            // A max_quantity of 0 becomes 1; any other value is kept, so 3 stays 3.
            int maxQ = product.getMax_quantity() == 0 ? 1: product.getMax_quantity();
            boolean sameCategory = false;
            int errorMessage = 0;
            // The loop breaks on the first clash, so sameCategory ends true only if some cart item
            // shares the product's category.
            for (Product cartItem : items) {
                sameCategory = isSameCategory(cartItem.getBelongs_to(),product.getBelongs_to());
                if (sameCategory) {
                    errorMessage = belongToPosition(product.getBelongs_to());
                    break;
                }
            }
            if (sameCategory) DialogHelper.errorBottomSheetDialog(this,
                    errorMessage(errorMessage));
            else {
                // The object returned by addProduct replaces the clicked one, and that returned
                // object is what goes into the cart.
                product = product.addProduct(maxQ);
                product.setSubService(product.addSubService(false));
                items.add(product);
                itemHolder.getCheckBox().setChecked(true);
            }
        }else if (itemHolder.getCheckBox().isChecked()) {
            items.remove(productAdded);
            itemHolder.getCheckBox().setChecked(false);
        }
        // The cart is saved on every path, including the blocked one, and the activity is then
        // told to refresh its cart count.
        Preferences.getInstance().saveCart(cart);
        if (getActivity() != null)  ((MainActivity)getActivity()).notifyCartCount(false);
    }

    /**
     * Only ever sets the selected state to true, never to false.
     */
    private void productFoundInCart(Product product) {
        Cart cart = Preferences.getInstance().getCart();
        List<Product> items = cart.getProducts();
        for (Product item : items) {
            if (item.getId() == product.getId()) {
                product.setSelect(true);
                break;
            }
        }
    }

    /**
     * Maps a category to its error slot: oil 1, filter 2, battery 3, tire 4. Any other category
     * gives 0, which errorMessage answers with the generic error text.
     */
    private int belongToPosition(String belong) {
        int        position;
        if (belong.equals(Gdata.TYPE_OIL)) position = 1;
        else if (belong.equals(Gdata.TYPE_FILTER)) position = 2;
        else if (belong.equals(Gdata.TYPE_BATTERY)) position = 3;
        else if (belong.equals(Gdata.TYPE_TIRE)) position = 4;
        else position = 0;
        return position;
    }

    private String errorMessage(int position) {
        switch (position) {
            case 1: return getString(R.string.already_oil_product);
            case 2: return  getString(R.string.already_filter_product);
            case 3: return getString(R.string.already_battery_product);
            case 4: return getString(R.string.already_tire_product);
            default: return getString(R.string.error);
        }
    }

    /**
     * A cart item of the "other" category never blocks anything. Otherwise the categories must
     * match exactly. For example, an oil item in the cart blocks another oil product, but not a
     * battery.
     */
    private boolean isSameCategory(String cartCategory, String category) {
        if (cartCategory.equals(Gdata.TYPE_OTHER)) return false;
        else return category.equals(cartCategory);
    }

}
