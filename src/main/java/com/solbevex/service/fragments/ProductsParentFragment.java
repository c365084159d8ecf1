/*
 * Builds a products-and-services screen: the saved vehicle's plate, balance, brand and model, a
 * four-column category grid, and a child container holding either ProductsFragment or
 * ServicesFragment. Three pieces of state (the product/service toggle, the search query and the
 * selected category titles) are packed into a Bundle each time replaceFragment() runs. As a
 * result, every tab click, search submit, search close and category click rebuilds the child with
 * the current filters. The search bar belongs to the host MainActivity and is wired up from here.
 */
package com.solbevex.service.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.adapters.CategoryAdapter;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.custom.CustomPlate;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Category;
import com.solbevex.service.models.Vehicle;

import java.util.ArrayList;
import java.util.Collections;

public class ProductsParentFragment extends BaseFragment implements OnItemAdapterClickListener<Category> {
    private TextView mTvProducts, mTvServices, mTvSearchView;
    private View mSearchView;
    private LinearLayout mLlSearchView;
    private EditText mEtSearchView;
    /**
     * True selects ProductsFragment and false selects ServicesFragment; changeCategoryAction() and
     * replaceFragment() both read it.
     */
    private boolean mIsProduct = true;
    private String mSearchQuery = "";
    /**
     * Titles of the selected categories, sent to the child as "belongsTo"; it can hold the same
     * title more than once, and a deselect strips every copy.
     */
    private final ArrayList<String> mBelongsTo = new ArrayList<>();
    /**
     * Sent to the child as "firstTime"; only setFirstTime() changes it, and the change reaches the
     * child only on the next replaceFragment().
     */
    private boolean mFirstTime = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_products_parent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        plateView(view);
        initView(view);
        categoryRecyclerView(view);
        // Shows the first child with the defaults: products, empty query and no categories.
        replaceFragment();
    }

    /**
     * Gives the chosen tab white text on the rounded background and the other grey text with no
     * background; both branches then rebuild the child.
     */
    private void changeCategoryAction() {
        if (mIsProduct) {
            changeColor(mTvProducts, R.color.white, R.drawable.curved_twenty_five);
            changeColor(mTvServices, R.color.grey, 0);
            replaceFragment();
        } else {
            changeColor(mTvProducts, R.color.grey, 0);
            changeColor(mTvServices, R.color.white, R.drawable.curved_twenty_five);
            replaceFragment();
        }
    }

    public void setFirstTime(Boolean firstTime) {
        this.mFirstTime = firstTime;
    }

    /**
     * Requires onViewCreated to have run with an attached activity, because mSearchView is only
     * assigned in initSearchView().
     */
    public void showSearchView() {
        mSearchView.setVisibility(View.VISIBLE);
    }

    /**
     * The plate section is filled only when Preferences holds a vehicle; otherwise it keeps its
     * inflated content.
     */
    private void plateView(View view) {
        Vehicle vehicle = Preferences.getInstance().getVehicle();
        if (vehicle != null) {
            plateData(view.findViewById(R.id.vPlateVehicle), vehicle);
        }
    }

    private void plateData(View view, Vehicle vehicle) {
        CustomPlate cvPlate = view.findViewById(R.id.cvPlate);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        TextView tvCarBrand = view.findViewById(R.id.tvCarBrand);
        TextView tvCarModel = view.findViewById(R.id.tvCarModel);
        TextView tvSr = view.findViewById(R.id.tvSr);
        cvPlate.addVehicle(vehicle);
        // Concatenating with an empty string turns the numeric balance into text; tvSr gets the
        // currency label beside it.
        tvPrice.setText("" + vehicle.getBalance());
        tvCarBrand.setText(vehicle.getCar_brand());
        tvCarModel.setText(vehicle.getCar_model());
        tvSr.setText(Utils.getCurrency(getContext()));
    }

    private void initView(@NonNull View view) {
        mTvProducts = view.findViewById(R.id.tvProducts);
        mTvServices = view.findViewById(R.id.tvServices);
        initSearchView();

        mTvProducts.setOnClickListener(v -> {
            mIsProduct = true;
            changeCategoryAction();
        });

        mTvServices.setOnClickListener(v -> {
            mIsProduct = false;
            changeCategoryAction();
        });
    }

    private void initSearchView() {
        if (getActivity() != null) {
            // Casts the host to MainActivity to reach its shared search bar, and empties the
            // search field each time this view is created.
            mSearchView = ((MainActivity) getActivity()).getSearchView();
            mTvSearchView = mSearchView.findViewById(R.id.tvSearchView);
            mLlSearchView = mSearchView.findViewById(R.id.llSearchView);
            mEtSearchView = mSearchView.findViewById(R.id.etSearch);
            ImageView ivClose = mSearchView.findViewById(R.id.ivClose);
            mEtSearchView.setText("");
            // Tapping the collapsed label swaps it for the input row; the close icon below does
            // the reverse.
            mTvSearchView.setOnClickListener(v -> {
                mTvSearchView.setVisibility(View.GONE);
                mLlSearchView.setVisibility(View.VISIBLE);
            });
            ivClose.setOnClickListener(v -> {
                mLlSearchView.setVisibility(View.GONE);
                mTvSearchView.setVisibility(View.VISIBLE);
                mEtSearchView.getText().clear();
                // Sends the "@" sentinel instead of an empty string, so searchAction() clears the
                // query and reloads the child without the empty-search toast.
                searchAction("@");
                Utils.hideKeyboard(mEtSearchView);
            });
            // Only the keyboard's search action is consumed; returning false leaves any other
            // action to default handling.
            mEtSearchView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAction(mEtSearchView.getText().toString().trim());
                    Utils.hideKeyboard(mEtSearchView);
                    return true;
                }
                return false;
            });
        }
    }

    private void categoryRecyclerView(@NonNull View view) {
        RecyclerView rvCategories = view.findViewById(R.id.rvCategories);
        rvCategories.setHasFixedSize(true);
        // A span count of 4 lays the categories out four per row.
        rvCategories.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        // This fragment is the adapter's click listener, so category taps arrive in
        // onItemClicked().
        rvCategories.setAdapter(new CategoryAdapter(this));
    }

    /**
     * A background of 0 clears the background instead of loading a drawable; nothing changes while
     * the fragment has no context.
     */
    private void changeColor(TextView textView, int color, int background) {
        if (getContext() != null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), color));
            Drawable drawable = background != 0 ? ContextCompat.getDrawable(getContext(), background) : null;
            textView.setBackground(drawable);
        }
    }

    /**
     * The argument keys "firstTime", "searchQuery" and "belongsTo" are what the child fragments
     * receive.
     */
    private void replaceFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("firstTime", mFirstTime);
        bundle.putString("searchQuery", mSearchQuery);
        bundle.putStringArrayList("belongsTo", mBelongsTo);
        if (mIsProduct) {
            ProductsFragment productsFragment = new ProductsFragment();
            productsFragment.setArguments(bundle);
            replaceFragment(productsFragment);
        } else {
            ServicesFragment servicesFragment = new ServicesFragment();
            servicesFragment.setArguments(bundle);
            replaceFragment(servicesFragment);
        }
    }

    private void replaceFragment(Fragment nextFragment) {
        // Uses the child fragment manager, so the child follows this fragment's lifecycle;
        // replace() drops whatever was in fl_products_parent, and commit() runs asynchronously.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_products_parent, nextFragment);
        fragmentTransaction.commit();
    }

    /**
     * Example: "oil" sets the query to "oil" and reloads; "@" resets it to "" and reloads; "" also
     * resets and reloads, but additionally shows a toast and records an error message.
     */
    private void searchAction(String newQuery) {
        if (!newQuery.isEmpty()) {
            // "@" is sent when the search is closed and resets the query
            if (newQuery.equals("@")) {
                mSearchQuery = "";
            } else {
                mSearchQuery = newQuery;
            }
            replaceFragment();
        } else {
            mSearchQuery = "";
            replaceFragment();
            Logging.toast(getContext(), R.string.search_empty);
            addErrorMessage("Products", getString(R.string.search_empty));
        }
    }

    /**
     * Adds the title when the category reports itself selected, and otherwise removes every copy
     * of it; the child is rebuilt even if the list update threw.
     */
    @Override
    public void onItemClicked(Category category) {
        try {
            if (category.isSelect()) {
                mBelongsTo.add(category.getTitle());
            } else {
                mBelongsTo.removeAll(Collections.singleton(category.getTitle()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        replaceFragment();
    }
}
