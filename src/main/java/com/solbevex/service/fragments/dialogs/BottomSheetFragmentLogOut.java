/*
 * Bottom sheet that confirms logging out. Yes calls logoutRetrofit, which shows the loader and
 * calls the logout endpoint, and No only closes the sheet. The success and error callbacks both
 * hide the loader and clear the local login session, so the device is logged out whether or not
 * the server call succeeds. Each callback checks isAdded first, because the response can arrive
 * after the sheet has been removed.
 */
package com.solbevex.service.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseBottomSheetDialogFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.LoginSession;
import com.tuyenmonkey.mkloader.MKLoader;

public class BottomSheetFragmentLogOut extends BaseBottomSheetDialogFragment {
    private MKLoader mkLoader;
    private Button mBtnYes, mBtnNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_log_out, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

    }

    private void initView(View v) {
        mkLoader = v.findViewById(R.id.mkLoader);
        mBtnYes = v.findViewById(R.id.btnYes);
        mBtnNo = v.findViewById(R.id.btnNo);

        mBtnYes.setOnClickListener(v1 -> logoutRetrofit());
        mBtnNo.setOnClickListener(v12 -> dismiss());
    }

    /**
     * Hides both buttons with INVISIBLE while the request runs, so neither can be tapped again and
     * the layout keeps its size.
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
        // A tap handled while the fragment is not added starts no request and shows no loader.
        if (isAdded()) {
            showProgress();
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().logout(), new OnCallApiListener<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    if (isAdded()) {
                        hideProgress();
                        LoginSession.clearData(getActivity());
                    }
                }

                @Override
                public void onError(ApiMessage apiMessage, String message) {
                    if (isAdded()) {
                        hideProgress();
                        LoginSession.clearData(getActivity());
                    }
                }
            });
        }
    }
}
