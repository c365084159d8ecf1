/*
 * Bottom sheet that asks for the password, sends it to the clear-cache endpoint, and on success
 * shows the server message, closes the sheet and clears the locally cached data through
 * LoginSession.clearDataCache. While the request runs, showProgress swaps both buttons for the
 * loader, and hideProgress restores them when a callback arrives. Every callback first checks
 * isAdded, since the reply may come after the sheet was closed.
 */
package com.solbevex.service.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.UserRequest;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.R;
import com.tuyenmonkey.mkloader.MKLoader;

public class BottomSheetFragmentClearCache extends BottomSheetDialogFragment {
    /**
     * Bound once in initView and toggled by showProgress and hideProgress.
     */
    private Button mBtnYes;
    private Button mBtnNo;
    private MKLoader mkLoader;
    private EditText mEtPassword;

    public BottomSheetFragmentClearCache() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottom_sheet_fragment_clear_cache, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        Utils.showKeyboard(view);
    }

    private void initView(View view) {
        mBtnYes = view.findViewById(R.id.btnYes);
        mBtnNo = view.findViewById(R.id.btnNo);
        mkLoader = view.findViewById(R.id.mkLoader);
        mEtPassword = view.findViewById(R.id.etPassword);
        mBtnYes.setOnClickListener(v -> {
            // A blank or whitespace-only password only shows a prompt, and no request is sent.
            if (mEtPassword.getText().toString().trim().isEmpty()) {
                Logging.toast(getContext(), getString(R.string.enterpassword));
            } else {
                clearCache();
            }
        });
        mBtnNo.setOnClickListener(v -> dismiss());
    }

    /**
     * Checks the connection first; without one only a toast appears and the buttons stay usable.
     */
    private void clearCache() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                showProgress();
                // The password is sent as typed, untrimmed, although the empty check above trims
                // it.
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().clearCache(new UserRequest(mEtPassword.getText().toString())), new OnCallApiListener<String>() {
                    @Override
                    public void onSuccess(String response, String message) {
                        // getContext and getString need an attached fragment; getString throws
                        // IllegalStateException when detached.
                        if (isAdded()) {
                            hideProgress();
                            Logging.toast(getContext(), message);
                            dismiss();
                            LoginSession.clearDataCache(getActivity());
                        }
                    }

                    @Override
                    public void onError(ApiMessage apiMessage, String message) {
                        if (isAdded()) {
                            // Any exception while handling the error is printed and dropped, so
                            // the sheet stays open.
                            try {
                                hideProgress();
                                // Unauthenticated clears the whole login session with no toast,
                                // ERROR shows the server's message, and any other outcome shows
                                // the generic text.
                                if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                                    LoginSession.clearData(getActivity());
                                } else if (apiMessage == ApiMessage.ERROR) {
                                    Logging.toast(getContext(), message);
                                } else {
                                    Logging.toast(getContext(), getString(R.string.wentwrong));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                if (isAdded())
                    Logging.toast(getContext(), getString(R.string.Networkconnectionfailed));
            }
        }
    }

    /**
     * INVISIBLE views take no clicks, so no second request can start while the loader is shown.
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
}
