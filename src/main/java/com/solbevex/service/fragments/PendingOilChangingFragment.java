/*
 * Lists pending invoices one page at a time and lets the user resume one or start a new process.
 * The first page loads in onViewCreated. After that, PaginationListener calls loadMoreItems, which
 * raises mPage and loads again; the listener reads mIsLoading and mIsLastPage to decide whether
 * another load may start. EMPTY_DATA marks the end of the list, while other failures and a missing
 * network step mPage back so the same page is asked for again. Tapping an invoice opens the cart
 * when the saved cart already holds that bill, and its details otherwise.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.activities.CartActivity;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.PendingDetailsActivity;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.adapters.PendingAdapter;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.PaginationListener;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.PendingInvoice;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class PendingOilChangingFragment extends BaseFragment implements OnItemAdapterClickListener<PendingInvoice> {

    private TextView mNoPendingYet;
    private MKLoader mkLoader;
    /**
     * Starts empty; each page is passed to addItems as it arrives.
     */
    private final PendingAdapter mAdapter = new PendingAdapter(new ArrayList<>(), this);

    /**
     * The page to request, 1-based; only loadMoreItems raises it and only retryLoader lowers it.
     */
    private int mPage = 1;
    /**
     * True from loadMoreItems until the reply handling clears it, so the scroll listener does not
     * start a second load for the same page.
     */
    private boolean mIsLoading = false;
    /**
     * Once true, the listener stops loading more; nothing in this class sets it back to false.
     */
    private boolean mIsLastPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_oil, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRecyclerView(view);
        pendingInvoices();
    }

    private void initView(View view) {
        mNoPendingYet = view.findViewById(R.id.NoPendingyet);
        mkLoader = view.findViewById(R.id.mkLoader);
        view.findViewById(R.id.btnNewProcess).setOnClickListener(v -> {
            // Starting a new process clears the saved cart and vehicle, opens MainActivity, then
            // finishAffinity closes this activity and those below it in the task.
            Preferences.getInstance().saveCart(new Cart());
            Preferences.getInstance().clearVehicle();
            startActivity(new Intent(getContext(), MainActivity.class));
            if (getActivity() != null) {
                getActivity().finishAffinity();
            }
        });
    }

    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.PendingRecycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new PaginationListener(linearLayoutManager) {
            @Override
            public void loadMoreItems() {
                // mIsLoading is set before the page is raised and fetched, so repeated scroll
                // events see a load already in progress.
                mIsLoading = true;
                mAdapter.isLoaderVisible(true);
                mPage++;
                pendingInvoices();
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
        // Called on EMPTY_DATA, which is taken as the end of the list; for example, if page 3 is
        // empty the list keeps pages 1 and 2 and no further page is requested.
        mIsLastPage = true;
        mAdapter.isLoaderVisible(false);
        mAdapter.setNotify();
    }

    /**
     * A page that failed or found no network is asked for again by the next scroll.
     */
    private void retryLoader() {
        mIsLoading = false;
        // Example: loadMoreItems raised mPage from 2 to 3; a failure drops it back to 2, so the
        // next scroll raises it to 3 again. A failed first load leaves 0, so the next load asks
        // for page 1.
        mPage--;
        mAdapter.isLoaderVisible(false);
    }

    private void pendingInvoices() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                mkLoader.setVisibility(View.VISIBLE);
                RetrofitApi.getInstance().dataApi(
                        RetrofitApi.getInstance().getUserService()
                                .pendingInvoices(Preferences.getInstance().getLanguage(), mPage + ""),
                        new OnCallApiListener<ArrayList<PendingInvoice>>() {
                            @Override
                            public void onSuccess(ArrayList<PendingInvoice> invoices, String message) {
                                if (isAdded()) {
                                    // A non-empty page leaves mIsLastPage false, so scrolling can
                                    // fetch the next page.
                                    mIsLoading = false;
                                    mAdapter.addItems(invoices);
                                    mkLoader.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(ApiMessage apiMessage, String msg) {
                                if (isAdded()) {
                                    try {
                                        if (apiMessage == ApiMessage.EMPTY_DATA) {
                                            // The no-pending text appears only when the first page
                                            // is empty; an empty later page just ends paging.
                                            if (mPage == 1)
                                                mNoPendingYet.setVisibility(View.VISIBLE);
                                            stopLoader();
                                        } else if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                                            DialogHelper.showSessionExpiredDialog(getActivity(), msg);
                                        } else {
                                            retryLoader();
                                            // The server's msg is shown only for ApiMessage.ERROR;
                                            // other failure types get the generic wentwrong
                                            // string.
                                            DialogHelper.errorBottomSheetDialog(PendingOilChangingFragment.this,
                                                    apiMessage != ApiMessage.ERROR ? getString(R.string.wentwrong) : msg);
                                        }
                                        mkLoader.setVisibility(View.INVISIBLE);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
            } else if (isAdded()) {
                // No request was sent, so the page counter is rolled back just as after a failed
                // reply.
                retryLoader();
                DialogHelper.errorBottomSheetDialog(this, getString(R.string.Networkconnectionfailed));
            }
        }
    }

    @Override
    public void onItemClicked(PendingInvoice item) {
        Cart cart = Preferences.getInstance().getCart();
        // An empty cart, or a cart for another bill, leads to the details screen, with the invoice
        // passed after addSubService; only a cart that already has products for this bill goes
        // straight to CartActivity.
        if (cart.getProducts().isEmpty() || cart.getBillId() != item.getId()) {
            item.addSubService();
            startActivity(new Intent(getContext(), PendingDetailsActivity.class).putExtra(Gdata.KEY_PENDING, item));
        } else
            startActivity(new Intent(getContext(), CartActivity.class));
    }

}
