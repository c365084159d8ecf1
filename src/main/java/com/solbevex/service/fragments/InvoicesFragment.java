/*
 * Lists the user's bills page by page in a RecyclerView, asking the invoices endpoint for one page
 * at a time in the stored language. The scroll listener and the request share mPage. The listener
 * adds one before each load, and the error and offline paths take one back so the same page is
 * asked for on the next load. Each reply is appended to the adapter and never replaces what is
 * already shown. An EMPTY_DATA reply on the first page shows the no-data text, while on a later
 * page it adds nothing.
 */
package com.solbevex.service.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.InvoicesAdapter;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.EndlessRecyclerViewScrollListener;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Bill;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class InvoicesFragment extends BaseFragment {

    private InvoicesAdapter mAdapter;
    private TextView mTvNoDataFound;
    private MKLoader mkLoader;
    /**
     * The page number is 1-based and sent to the server as a string. It holds the page most
     * recently asked for.
     */
    private int mPage = 1;

    public InvoicesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRecyclerView(view);
        // The first page is fetched here, once per view. Later pages come only from the scroll
        // listener.
        invoices();
    }

    private void initView(View view) {
        mkLoader = view.findViewById(R.id.mkLoader);
        mTvNoDataFound = view.findViewById(R.id.tvNoDataFound);
    }

    private void initRecyclerView(View view) {
        RecyclerView rvInvoices = view.findViewById(R.id.rvInvoices);
        // This tells RecyclerView that adding items does not change its own size, so it can skip
        // relayout of its parent.
        rvInvoices.setHasFixedSize(true);
        rvInvoices.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvInvoices.setLayoutManager(layoutManager);
        // Restarts with no invoices at page 1 whenever the view is built, before the scroll
        // listener can fire.
        mAdapter = new InvoicesAdapter();
        rvInvoices.setAdapter(mAdapter);
        mPage = 1;
        rvInvoices.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Logging.log(String.valueOf(page));
                mPage++;
                invoices();
            }
        });
    }

    private void invoices() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                mkLoader.setVisibility(View.VISIBLE);
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().invoices(Preferences.getInstance().getLanguage(), String.valueOf(mPage)),
                        new OnCallApiListener<ArrayList<Bill>>() {
                            @Override
                            public void onSuccess(ArrayList<Bill> response, String msg) {
                                if (isAdded()) {
                                    // Items are appended to what the adapter already holds, so
                                    // page 2 follows page 1 in the list.
                                    mAdapter.addItems(response);
                                    mkLoader.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(ApiMessage message, String msg) {
                                if (isAdded()) {
                                    try {
                                        if (message == ApiMessage.EMPTY_DATA) {
                                            // Only an empty first page means there are no invoices
                                            // at all. An empty later page leaves the list as it
                                            // is.
                                            if (mPage == 1) {
                                                mTvNoDataFound.setVisibility(View.VISIBLE);
                                            }
                                        } else if (message == ApiMessage.UNAUTHENTICATED) {
                                            DialogHelper.showSessionExpiredDialog(getActivity(), msg);
                                        } else {
                                            // ERROR shows the server's message, and any other kind
                                            // shows a generic text. The page is asked for again
                                            // next time.
                                            mPage--;
                                            DialogHelper.errorBottomSheetDialog(InvoicesFragment.this,message == ApiMessage.ERROR?msg:getString(R.string.wentwrong));
                                        }
                                        // The loader is hidden for every error kind, after the
                                        // dialog has been chosen.
                                        mkLoader.setVisibility(View.INVISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                if (isAdded()) {
                    // This takes back the increment from onLoadMore. For example, an offline load
                    // of page 3 sets mPage back to 2, so the next scroll asks for 3 again. On the
                    // first load mPage drops from 1 to 0, and the next scroll brings it back to 1.
                    mPage--;
                    DialogHelper.errorBottomSheetDialog(InvoicesFragment.this,getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }
}
