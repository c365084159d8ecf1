/*
 * Reads a plate number and hands it to the hosting activity for a vehicle check, keeping the input
 * locked while the check runs. The Start button validates the field, calls showProgress, then
 * passes an NFCVehicleRequest tagged ScanType.PLATE to the activity's checkNFCTag. Both callback
 * outcomes call hideProgress, so the form unlocks whether the check succeeds or fails.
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

import com.solbevex.service.R;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.ScanType;
import com.solbevex.service.nfc.BaseScanNFCTag;
import com.tuyenmonkey.mkloader.MKLoader;

public class PlateNumberFragment extends BaseFragment {
    private EditText mEtPlateNo;
    private Button mBtnStart;
    private MKLoader mkLoader;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plate_number, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mEtPlateNo = view.findViewById(R.id.etPlateNo);
        mBtnStart = view.findViewById(R.id.btnStart);
        mkLoader = view.findViewById(R.id.mkLoader);

        mBtnStart.setOnClickListener(view1 -> {
            // Trimming makes a field of only spaces count as empty, so it gets the error sheet and
            // no request; the untrimmed text is what gets sent.
            if (mEtPlateNo.getText().toString().trim().isEmpty()) {
                DialogHelper.errorBottomSheetDialog(PlateNumberFragment.this,
                        getString(R.string.validDataFalse));
            } else {
                // The cast needs the host activity to be a BaseScanNFCTag; with no attached
                // activity the click does nothing and the form stays enabled.
                if (getActivity() != null) {
                    showProgress();
                    ((BaseScanNFCTag) getActivity()).checkNFCTag(new NFCVehicleRequest(mEtPlateNo.getText().toString(),
                            ScanType.PLATE), new OnCallApiListener<String>() {
                        @Override
                        public void onSuccess(String data, String message) {
                            // Only the loading state is undone here; this fragment does not show
                            // the result data or message.
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiMessage apiMessage, String message) {
                            hideProgress();
                        }
                    });
                }
            }
        });
    }

    /**
     * With the button hidden, a second tap cannot start a parallel check; hideProgress reverses
     * each of these three changes.
     */
    private void showProgress() {
        mEtPlateNo.setEnabled(false);
        mBtnStart.setVisibility(View.INVISIBLE);
        mkLoader.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mEtPlateNo.setEnabled(true);
        mBtnStart.setVisibility(View.VISIBLE);
        mkLoader.setVisibility(View.INVISIBLE);
    }

}
