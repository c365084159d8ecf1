/*
 * Bottom sheet that asks for the user's password and sends it to the server's clear-cache
 * endpoint. A non-empty password leads to clearCache. clearCache checks connectivity, swaps the
 * buttons for the loader and posts a UserRequest through RetrofitApi. On success the callback
 * restores the buttons, toasts the server message, closes the sheet and clears cached session data
 * through LoginSession. Every callback checks isAdded first, because the reply can arrive after
 * the sheet is gone.
 */
package com.solbevex.service.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseBottomSheetDialogFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.UserRequest;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Utils;
import com.tuyenmonkey.mkloader.MKLoader;

public class BottomSheetFragmentClearCache extends BaseBottomSheetDialogFragment {
    private MKLoader mkLoader;
    private Button mBtnYes, mBtnNo;

    private EditText mEtPassword;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bottom_sheet_fragment_clear_cache, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

    }

    private void initView(View v) {
        mBtnYes = v.findViewById(R.id.btnYes);
        mBtnNo = v.findViewById(R.id.btnNo);
        mkLoader = v.findViewById(R.id.mkLoader);
        mEtPassword = v.findViewById(R.id.etPassword);

        mBtnYes.setOnClickListener(v1 -> {
            // Whitespace-only input counts as empty. The prompt is toasted and also passed to
            // addErrorMessage under the "ClearCache" tag, and no request is sent.
            if (mEtPassword.getText().toString().trim().isEmpty()) {
                Logging.toast(getContext(), getString(R.string.enterpassword));
                addErrorMessage("ClearCache", getString(R.string.enterpassword));
            } else
                clearCache();

        });
        mBtnNo.setOnClickListener(v12 -> dismiss());
    }

    private void clearCache() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                showProgress();

                // The password text is sent untrimmed, so leading or trailing spaces reach the
                // server even though the empty check trimmed them.
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().clearCache(new UserRequest(mEtPassword.getText().toString())), new OnCallApiListener<String>() {
                    @Override
                    public void onSuccess(String data, String message) {
                        if (isAdded()) {
                            hideProgress();
                            Logging.toast(getContext(), message);
                            // The host activity passed to LoginSession.clearDataCache is fetched
                            // after the sheet has been dismissed.
                            dismiss();
                            LoginSession.clearDataCache(getActivity());

                        }
                    }

                    @Override
                    public void onError(ApiMessage apiMessage, String message) {
                        if (isAdded()) {
                            try {
                                hideProgress();


                                // UNAUTHENTICATED clears the whole login session instead of
                                // showing a toast. ERROR shows the server's message, and any other
                                // kind shows the generic wentwrong text. Any exception thrown
                                // while handling is printed and not rethrown.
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
                if (isAdded()) {
                    Logging.toast(getContext(), getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }

    /**
     * While the request runs the loader shows and both buttons become INVISIBLE. They keep their
     * space in the layout and cannot be tapped, so a second request cannot start.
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
