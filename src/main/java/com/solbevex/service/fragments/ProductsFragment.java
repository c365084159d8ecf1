/*
 * Shows a paged, searchable product list for the saved vehicle and keeps each row's selection in
 * step with the cart kept in Preferences. onViewCreated loads the cart, reads the arguments and
 * vehicle, wires the scroll listener and requests page one; each later page comes from
 * loadMoreItems, which bumps mPage and calls productsApi again. mIsLoading and mIsLastPage gate
 * further loads: stopLoader ends paging on an empty page and retryLoader rolls the page back after
 * a failure. Taps go through the cart, which answers with a status code that selects a row,
 * deselects it or raises an error sheet.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.solbevex.service.helper.PaginationListener;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.MaxBrands;
import com.solbevex.service.models.MaxLimit;
import com.solbevex.service.models.MaxQuantity;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.ProductStatus;
import com.solbevex.service.models.Vehicle;
import com.tuyenmonkey.mkloader.MKLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductsFragment extends BaseFragment implements OnProductClickListener {
    private final ProductAdapter mProductAdapter = new ProductAdapter(new ArrayList<>(), this);
    private MKLoader mkLoader;
    private TextView mNoDataFound;
    private PaginationListener mPaginationListener;
    private Cart mCart = new Cart();
    /**
     * True when there are no arguments; with arguments but no firstTime key it becomes false.
     */
    private boolean mFirstTime = true;
    private String mSearchQuery = "";
    /**
     * Zero when Preferences holds no vehicle; it goes into every product query.
     */
    private int mVehicleId = 0;
    private int mPage = 1;
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    /**
     * Replaced by the belongsTo argument when arguments exist; a missing key leaves it null, since
     * getStringArrayList returns null in that case.
     */
    private List<String> mBelongsTo = new ArrayList<>();

    private int mTirePositionCount = 0;
    /**
     * Both limits start empty and are replaced by readMaxLimit after each successful response;
     * addLimit copies them into the cart.
     */
    private MaxQuantity mMaxQuantity = new MaxQuantity();
    private MaxBrands mMaxBrands = new MaxBrands();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_products, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cart is loaded before anything else so the first page's products can be matched
        // against it.
        mCart = Preferences.getInstance().getCart();
        initView(view);
        getVehicleId();
        initRecyclerView(view);
        productsApi();
    }

    private void initView(View view) {
        mNoDataFound = view.findViewById(R.id.tvNoDataFound);
        mkLoader = view.findViewById(R.id.mkLoader);
        if (getArguments() != null) {
            mFirstTime = getArguments().getBoolean("firstTime", false);
            mSearchQuery = getArguments().getString("searchQuery", "");
            mBelongsTo = getArguments().getStringArrayList("belongsTo");
        }
    }

    private void getVehicleId() {
        Vehicle vehicle = Preferences.getInstance().getVehicle();
        if (vehicle != null) {
            mVehicleId = vehicle.getId();
            mTirePositionCount = vehicle.getTires_images().size();
        }
    }

    private void addLimit() {
        mCart.setMaxBrands(mMaxBrands);
        mCart.setMaxQuantity(mMaxQuantity);
    }

    private void initRecyclerView(View view) {
        RecyclerView rv = view.findViewById(R.id.rvProducts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setHasFixedSize(true);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mProductAdapter);
        // The listener is kept in mPaginationListener so that onSuccess can pass it the first
        // page's size.
        rv.addOnScrollListener(mPaginationListener = new PaginationListener(layoutManager) {
            @Override
            public void loadMoreItems() {
                mIsLoading = true;
                mProductAdapter.isLoaderVisible(true);
                // The page is bumped before the request; retryLoader undoes it if the request
                // fails.
                mPage++;
                productsApi();
            }

            @Override
            public Boolean isLastPage() {
                return mIsLastPage;
            }

            @Override
            public Boolean isLoading() {
                return mIsLoading;
            }
        });
    }

    private void stopLoader() {
        mIsLoading = false;
        // An empty page means there is no more data, so isLastPage now answers true and scrolling
        // asks for nothing more.
        mIsLastPage = true;
        mProductAdapter.isLoaderVisible(false);
        mProductAdapter.setNotify();
    }

    /**
     * A page that failed or found no network is asked for again by the next scroll.
     */
    private void retryLoader() {
        mIsLoading = false;
        // Example: page 3 fails, mPage goes back to 2, and the next loadMoreItems asks for 3
        // again; a failed first load drops mPage to 0, so the next scroll asks for page 1.
        mPage--;
        mProductAdapter.isLoaderVisible(false);
    }

    private void showErrorMessage(int errorCode) {
        String message = getString(R.string.validation_error);
        // -1 stands for the generic validation_error text; any other value is used as a string
        // resource id, since onProductClicked passes the cart's status code straight in.
        if (errorCode != -1) {
            message = getString(errorCode);
        }
        DialogHelper.errorBottomSheetDialog(ProductsFragment.this, message);
    }

    private void readMaxLimit(String message) {
        // The success message is parsed as MaxLimit JSON; an empty message, or text that fails to
        // parse, keeps the previous limits and leaves the cart untouched.
        if (!message.isEmpty()) {
            try {
                Type type = new TypeToken<MaxLimit>() {
                }.getType();
                MaxLimit maxLimit = new Gson().fromJson(message, type);
                mMaxBrands = maxLimit.getMaxBrands();
                mMaxQuantity = maxLimit.getMaxQuantity();
                addLimit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void productsApi() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(requireContext())) {
                showProgress();
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                                .serviceProducts(Utils.queryParams(new MapValue(mVehicleId, "0",
                                        mSearchQuery, mBelongsTo, mPage))), new OnCallApiListener<ArrayList<Product>>() {
                            @Override
                            public void onSuccess(ArrayList<Product> products, String message) {
                                if (isAdded()) {
                                    // Later pages do not update the listener's page size.
                                    if (mPage == 1) {
                                        mPaginationListener.addPageSize(products.size());
                                    }
                                    hideProgress();
                                    // Limits are stored in the cart before the products are
                                    // matched against it.
                                    readMaxLimit(message);
                                    mIsLoading = false;
                                    for (Product p : products) {
                                        mCart.productFoundInCart(p, mFirstTime);

                                        // This runs once per product while mFirstTime is true; the
                                        // field itself is not changed, only the parent is told.
                                        if (mFirstTime && getParentFragment() != null) {
                                            ((ProductsParentFragment) getParentFragment()).setFirstTime(false);
                                        }
                                    }
                                    mProductAdapter.addItems(products);
                                    if (getParentFragment() != null) {
                                        ((ProductsParentFragment) getParentFragment()).showSearchView();
                                    }
                                    // When this returns true the rows are redrawn and MainActivity
                                    // is told whether the cart now holds any products.
                                    if (mCart.addSelectedProductToCart(products)) {
                                        mProductAdapter.setNotify();
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).notifyCartCount(!mCart.getProducts().isEmpty());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiMessage apiMessage, String message) {
                                if (isAdded()) {
                                    try {
                                        hideProgress();
                                        // EMPTY_DATA is the normal end of paging; the no-data text
                                        // shows only when page one itself is empty.
                                        if (apiMessage == ApiMessage.EMPTY_DATA) {
                                            if (mPage == 1) {
                                                mNoDataFound.setVisibility(View.VISIBLE);
                                            }
                                            stopLoader();
                                        } else {
                                            // Every other error keeps paging open and rolls the
                                            // page back, then reports the error by kind.
                                            retryLoader();
                                            if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                                                DialogHelper.showSessionExpiredDialog(getActivity(), message);
                                            } else {
                                                Logging.toast(requireContext(), apiMessage == ApiMessage.ERROR ?
                                                        message : getString(R.string.wentwrong));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                if (isAdded()) {
                    // No request went out and showProgress was not called, so only the page
                    // counter and footer loader are reset.
                    retryLoader();
                    DialogHelper.errorBottomSheetDialog(ProductsFragment.this,
                            getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }

    private void showProgress() {
        // Later pages rely on the adapter's footer loader instead of the full loader.
        if (mPage == 1) {
            mkLoader.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {
            // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until hideProgress clears
            // it, so taps and scrolls can't reach the list mid-request.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mNoDataFound.setVisibility(View.INVISIBLE);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the cart-changed flag is set in Preferences; the flag is cleared even
        // when no products are shown yet.
        if (Preferences.getInstance().isCartChanged()) {
            if (!mProductAdapter.getItems().isEmpty()) {
                mCart = Preferences.getInstance().getCart();
                if (getParentFragment() != null) {
                    ((ProductsParentFragment) getParentFragment()).setFirstTime(true);
                }
                // addLimit puts the last-read limits onto the freshly loaded cart before the rows
                // are matched again.
                addLimit();
                for (Product p : mProductAdapter.getItems()) {
                    mCart.productFoundInCart(p, mFirstTime);
                }
                mProductAdapter.setNotify();
            }
            Preferences.getInstance().saveCartChanged(false);
        }
    }

    @Override
    public void onProductClicked(Product product) {
        // addToCart's code decides the row state: ADDED selects the row, REMOVE deselects it, and
        // anything else is shown as an error through showErrorMessage.
        int code = mCart.addToCart(product);
        if (code == ProductStatus.ADDED.getValue()) {
            mProductAdapter.addSelect(product);
        } else if (code == ProductStatus.REMOVE.getValue()) {
            mProductAdapter.removeSelect(product);
        } else {
            showErrorMessage(code);
        }
        // The badge is refreshed after every tap, here always with false.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).notifyCartCount(false);
        }
    }

}
