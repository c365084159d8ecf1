/*
 * Bottom sheet that confirms logout. Yes shows the loader and calls the logout endpoint. On
 * success and on error alike it restores the buttons and clears the local login data through
 * LoginSession.clearData, so the device is logged out whatever the server replies. No closes the
 * sheet without a request.
 */
package com.solbevex.service.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.R;
import com.tuyenmonkey.mkloader.MKLoader;

public class BottomSheetFragmentLogOut extends BottomSheetDialogFragment {
    private Button mBtnYes;
    private Button mBtnNo;
    private MKLoader mkLoader;

    public BottomSheetFragmentLogOut() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_log_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mkLoader = view.findViewById(R.id.mkLoader);
        mBtnYes = view.findViewById(R.id.btnYes);
        mBtnNo = view.findViewById(R.id.btnNo);
        // No connection check runs here, so an offline tap reaches the onError path and still
        // clears the session.
        mBtnYes.setOnClickListener(v -> logoutRetrofit());
        mBtnNo.setOnClickListener(v -> dismiss());
    }

    /**
     * INVISIBLE keeps the layout size and blocks further taps while the request runs.
     */
    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mBtnYes.setVisibility(View.INVISIBLE);
        mBtnNo.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnYes.setVisibility(View.VISIBLE);
        mBtnNo.setVisibility(View.VISIBLE);
    }

    private void logoutRetrofit() {
        // isAdded guards both the start and each callback, since the reply may arrive after the
        // sheet was closed.
        if (isAdded()) {
            showProgress();
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().logout(), new OnCallApiListener<String>() {
                @Override
                public void onSuccess(String response, String message) {
                    if (isAdded()) {
                        hideProgress();
                        LoginSession.clearData(getActivity());
                    }
                }

                @Override
                public void onError(ApiMessage apiMessage, String message) {
                    // Any error, whether network or server, is handled the same as success.
                    if (isAdded()) {
                        hideProgress();
                        LoginSession.clearData(getActivity());
                    }
                }
            });
        }
    }
}
