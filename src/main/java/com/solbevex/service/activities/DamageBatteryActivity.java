/*
 * Lists products that carry a damaged-battery price so the user can pick one and hand it back to
 * the calling screen. onCreate reads the product id, sets up the toolbar search and the paged
 * list, then loads page 1. Every load goes through oldBatteriesApi, which sends the product id,
 * query and page, and passes the response through mapData into the adapter. Scrolling raises mPage
 * through the pagination listener. A search submit or close resets mPage to 1 and mIsLastPage to
 * false before clearing the list and loading again. An EMPTY_DATA reply marks the last page, so no
 * further pages are requested.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.BatterySelectAdapter;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.PaginationListener;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.DamageBattery;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.Product;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Map;


public class DamageBatteryActivity extends BaseActivity implements OnItemAdapterClickListener<DamageBattery> {

    /**
     * Starts empty; items are appended page by page through addItems and removed only by
     * clearItems when a new search starts.
     */
    private final BatterySelectAdapter mAdapter = new BatterySelectAdapter(new ArrayList<>(), this);
    private EditText mEtSearchView;
    private TextView mTvSearchView, mNoDataFound;
    private LinearLayout mLlSearchView;
    /**
     * Empty means no filter; it is sent with every request, so it stays in effect for later pages
     * of the same search.
     */
    private String mSearchQuery = "";
    private int mProductId = 0;
    private MKLoader mkLoader;
    private PaginationListener mPaginationListener;
    /**
     * mIsLoading blocks overlapping page loads while a request is pending, and mIsLastPage stops
     * paging once the server reports no more data; the pagination listener reads both.
     */
    private boolean mIsLoading = false, mIsLastPage = false;
    private View mSearchView;
    /**
     * 1-based page sent to the API; page 1 alone uses the full-screen loader and the no-data
     * label.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_damage_battrey);

        mProductId = getIntent().getIntExtra("productId", 0);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        mSearchView = toolbar.getSearchView();
        mNoDataFound = findViewById(R.id.tvNoDataFound);
        mkLoader = findViewById(R.id.mkLoader);

        // The search view and list must exist before the first load, since the response callback
        // uses mPaginationListener and the adapter.
        initSearchView();
        initRecyclerView();
        oldBatteriesApi();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rvBatteries);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // loadMoreItems sets the loading flag and shows the adapter's footer loader before raising
        // the page, so the listener does not request another page while this one is pending.
        mPaginationListener = new PaginationListener(layoutManager) {
            @Override
            public void loadMoreItems() {
                mIsLoading = true;
                mAdapter.isLoaderVisible(true);
                mPage++;
                oldBatteriesApi();
            }

            @Override
            public Boolean isLastPage() {
                return mIsLastPage;
            }

            @Override
            public Boolean isLoading() {
                return mIsLoading;
            }
        };

        recyclerView.addOnScrollListener(mPaginationListener);
    }

    private void initSearchView() {
        mTvSearchView = mSearchView.findViewById(R.id.tvSearchView);
        mLlSearchView = mSearchView.findViewById(R.id.llSearchView);
        mEtSearchView = mSearchView.findViewById(R.id.etSearch);

        ImageView ivClose = mSearchView.findViewById(R.id.ivClose);
        mEtSearchView.setText("");

        mTvSearchView.setOnClickListener(view -> {
            mTvSearchView.setVisibility(View.GONE);
            mLlSearchView.setVisibility(View.VISIBLE);
        });

        ivClose.setOnClickListener(view -> {
            mPage = 1;
            mIsLastPage = false;

            mLlSearchView.setVisibility(View.GONE);
            mTvSearchView.setVisibility(View.VISIBLE);
            mNoDataFound.setVisibility(View.INVISIBLE);
            mEtSearchView.getText().clear();

            // "@" resets the search to an empty query
            searchAction("@");
            Utils.hideKeyboard(mEtSearchView);
        });

        mEtSearchView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Only the keyboard's search action submits; other actions return false so default
            // handling continues.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mPage = 1;
                mIsLastPage = false;
                searchAction(mEtSearchView.getText().toString().trim());
                Utils.hideKeyboard(mEtSearchView);
                return true;
            }
            return false;
        });
    }

    private void searchAction(String searchText) {
        // A blank submit keeps the current list, clears the stored query and reports an error
        // instead of loading.
        if (!searchText.isEmpty()) {
            mAdapter.clearItems();
            // The "@" marker passes the emptiness check and is then stored as an empty query, e.g.
            // searchAction("@") clears the items and loads page 1 with query "".
            mSearchQuery = searchText.equals("@") ? "" : searchText;
            oldBatteriesApi();
        } else {
            mSearchQuery = "";
            Logging.toast(this, R.string.search_empty);
            addErrorMessage("Products", getString(R.string.search_empty));
        }
    }

    private void mapData(ArrayList<Product> products) {

        ArrayList<DamageBattery> damageBatteries = new ArrayList<>();
        for (Product product : products) {
            // Only products with a positive damaged-battery price become selectable, e.g. id 42
            // priced 15 becomes DamageBattery("42", title, 15) while one priced 0 is skipped, so a
            // page can add fewer rows than it received.
            if (product.getDamaged_battery_price() > 0) {
                DamageBattery battery = new DamageBattery("" + product.getId(), product.getFull_title(), product.getDamaged_battery_price());
                damageBatteries.add(battery);
            }
        }

        mAdapter.addItems(damageBatteries);
    }

    private void oldBatteriesApi() {
        if (Utils.checkInternetConnection(this)) {
            showProgress();
            MapValue value = new MapValue(mProductId, mSearchQuery, mPage);
            Map<String, String> map = Utils.queryParams(value);
            OnCallApiListener<ArrayList<Product>> apiListener = new OnCallApiListener<ArrayList<Product>>() {
                @Override
                public void onSuccess(ArrayList<Product> response, String successMessage) {
                    // Only the first page's size is passed to the pagination listener.
                    if (mPage == 1) {
                        mPaginationListener.addPageSize(response.size());
                    }

                    // hideProgress also hides the no-data label, so a successful page clears a
                    // message left by an earlier empty search.
                    hideProgress();
                    mIsLoading = false;
                    mapData(response);
                }

                @Override
                public void onError(ApiMessage apiMessage, String errorMessage) {
                    try {
                        hideProgress();
                        // EMPTY_DATA ends the list: on page 1 it re-shows the no-data label that
                        // hideProgress just hid, and on any page stopLoader marks the last page.
                        if (apiMessage == ApiMessage.EMPTY_DATA) {
                            if (mPage == 1) {
                                mNoDataFound.setVisibility(View.VISIBLE);
                            }
                            stopLoader();
                        } else {
                            // ERROR shows the server's text; every other kind shows a generic
                            // message.
                            String message = apiMessage == ApiMessage.ERROR ? errorMessage : getString(R.string.wentwrong);
                            Logging.toast(DamageBatteryActivity.this, message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().oldBatteries(map), apiListener);
        } else {
            DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
        }
    }

    /**
     * Later pages rely on the footer loader switched on in loadMoreItems.
     */
    private void showProgress() {
        if (mPage == 1)
            mkLoader.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mNoDataFound.setVisibility(View.INVISIBLE);
    }

    /**
     * Also removes the footer loader and refreshes the adapter; mIsLastPage stays true until a
     * search submit or close resets it.
     */
    private void stopLoader() {
        mIsLoading = false;
        mIsLastPage = true;
        mAdapter.isLoaderVisible(false);
        mAdapter.setNotify();
    }

    @Override
    public void onItemClicked(DamageBattery battery) {
        // Returns the chosen battery under the "damageBattery" extra with result code 201 and
        // closes the screen.
        setResult(201, new Intent().putExtra("damageBattery", battery));
        finish();
    }
}
