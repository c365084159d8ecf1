/*
 * Lists the services matching the categories passed in the arguments for the saved vehicle, and
 * lets each row be added to or removed from the cart in mCart. onViewCreated reads the cart, the
 * arguments and the vehicle id, then services() loads the list. The answer is matched against the
 * cart and shown in the adapter. When Cart.addSelectedProductToCart reports true, the rows are
 * redrawn and the cart count is refreshed. Row clicks arrive in onProductClicked, and onResume
 * re-marks the shown rows when the saved cart has changed.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.adapters.OnProductClickListener;
import com.solbevex.service.adapters.ProductAdapter;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.ProductStatus;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

public class ServicesFragment extends BaseFragment implements OnProductClickListener {

    /**
     * Created once with this fragment as click listener; each load replaces its items.
     */
    private final ProductAdapter mServicesAdapter = new ProductAdapter(new ArrayList<>(),this);
    private TextView mNoDataFound;
    private MKLoader mkLoader;
    /**
     * Replaced by the saved cart in onViewCreated, and again in onResume after a cart change.
     */
    private Cart         mCart          = new Cart();
    private int          mVehicleId     = 0;
    /**
     * True unless arguments are present. When arguments lack the "firstTime" key, it becomes
     * false.
     */
    private boolean      mFirstTime     = true;
    /**
     * Replaced by the "belongsTo" argument list whenever arguments exist, and sent as the category
     * filter in the query.
     */
    private List<String> mBelongsTo     = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_products, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cart is read before services() runs, so the answer can be matched against it.
        mCart = Preferences.getInstance().getCart();
        initView(view);
        initRecyclerView(view);
        getVehicleId();
        services();
    }

    private void initView(@NonNull View view) {
        mNoDataFound = view.findViewById(R.id.tvNoDataFound);
        mkLoader = view.findViewById(R.id.mkLoader);
        if (getArguments() != null) {
            mFirstTime = getArguments().getBoolean("firstTime", false);
            mBelongsTo = getArguments().getStringArrayList("belongsTo");
        }
    }

    private void getVehicleId() {
        Vehicle vehicle = Preferences.getInstance().getVehicle();
        if (vehicle != null) mVehicleId = vehicle.getId();
    }

    private void initRecyclerView(@NonNull View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rvProducts);
        LinearLayoutManager manager   = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mServicesAdapter);
    }


    private void testItems() {
        ArrayList<Product> products = new ArrayList<>();
        products.add(new Product().itemTest2());
        products.add(new Product().itemTest3());
        mServicesAdapter.addItems(products);
    }

    /**
     * A code of -1 shows the validation error. Any other code is used as a string resource id,
     * such as an error result from Cart.addToCart.
     */
    private void showErrorMessage(int errorCode) {
        String message = getString(R.string.validation_error);
        if (errorCode != -1) message = getString(errorCode);
        DialogHelper.errorBottomSheetDialog(this, message);
    }

    /**
     * Fetches the services for mVehicleId filtered by mBelongsTo. The changed flag is cleared
     * first, and the adapter's items are replaced with the answer.
     */
    private void services() {
        if (isAdded()) {
            if(Utils.checkInternetConnection(requireContext())) {
                Preferences.getInstance().saveCartChanged(false);
                showProgress();
                RetrofitApi.getInstance().dataApi(
                        RetrofitApi.getInstance()
                                .getUserService()
                                .services(Utils.queryParams(new MapValue(mVehicleId,mBelongsTo))),
                        new OnCallApiListener<ArrayList<Product>>() {
                    @Override
                    public void onSuccess(ArrayList<Product> response, String message) {
                        if (isAdded()) {
                            for (Product product : response) {
                                // The parent is told firstTime is false inside the loop, so the
                                // call repeats once per product and never happens on an empty
                                // answer. The cast assumes the parent is a ProductsParentFragment.
                                mCart.productFoundInCart(product,mFirstTime);
                                if (mFirstTime && getParentFragment() != null) ((ProductsParentFragment)getParentFragment()).setFirstTime(false);
                            }
                            mServicesAdapter.clearItems();
                            mServicesAdapter.addItems(response);
                            // Only when the Cart reports true are the rows redrawn and the cart
                            // count refreshed, with true meaning the cart is not empty.
                            if (mCart.addSelectedProductToCart(response)) {
                                mServicesAdapter.setNotify();
                                if (getActivity() != null) ((MainActivity)getActivity()).notifyCartCount(!mCart.getProducts().isEmpty());
                            }
                            hideProgress();
                        }
                    }
                    @Override
                    public void onError(ApiMessage apiMessage, String message) {
                        if (isAdded()) {
                            try {
                                hideProgress();
                                // hideProgress has just hidden mNoDataFound, so the label must be
                                // shown after that call to stay visible.
                                if (apiMessage == ApiMessage.EMPTY_DATA) mNoDataFound.setVisibility(View.VISIBLE) ;
                                else if (apiMessage == ApiMessage.UNAUTHENTICATED)  {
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
        // Any finished load hides the no-data label, so a later successful load clears an old one.
        mNoDataFound.setVisibility(View.INVISIBLE);
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the tree screen, nothing is fetched here. The shown rows are only re-marked from
        // the saved cart, and only if there are rows.
        if (Preferences.getInstance().isCartChanged()) {
            if (!mServicesAdapter.getItems().isEmpty()) {
                mCart = Preferences.getInstance().getCart();
                // Only the parent is set to true; this fragment's mFirstTime keeps its value for
                // the loop below.
                if (getParentFragment() != null) ((ProductsParentFragment) getParentFragment()).setFirstTime(true);
                // refresh the selection state of the shown items from the saved cart
                for (Product product : mServicesAdapter.getItems()) {
                    mCart.productFoundInCart(product,mFirstTime);
                }
                mServicesAdapter.setNotify();
            }
            // The flag is cleared even when there are no rows, so the same change is not handled
            // again.
            Preferences.getInstance().saveCartChanged(false);
        }
    }


    /**
     * Cart.addToCart returns ADDED, REMOVE, or an error code that showErrorMessage turns into a
     * dialog. The cart count is refreshed after every outcome, errors included.
     */
    @Override
    public void onProductClicked(Product product) {
        int result = mCart.addToCart(product);
        if (result == ProductStatus.ADDED.getValue()) mServicesAdapter.addSelect(product);
        else if (result == ProductStatus.REMOVE.getValue()) mServicesAdapter.removeSelect(product);
        else showErrorMessage(result);
        if (getActivity() != null) ((MainActivity)getActivity()).notifyCartCount(false);
    }
}
