/*
 * Opens ScanQRCodeActivity as soon as the view is created and again on each tap of the scan icon.
 * Both launches go through the host activity's startActivityForResult with Gdata.SCAN_QR_REQUEST,
 * so the scan result is delivered to the activity rather than to this fragment.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solbevex.service.R;
import com.solbevex.service.activities.ScanQRCodeActivity;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.helper.Gdata;

public class ScanQRCodeFragment extends BaseFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_qrcode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so recreating the view launches the scanner again.
        getActivity().startActivityForResult(new Intent(getActivity(), ScanQRCodeActivity.class), Gdata.SCAN_QR_REQUEST);

        view.findViewById(R.id.ivScanQrCode).setOnClickListener(v ->
                getActivity().startActivityForResult(new Intent(getActivity(), ScanQRCodeActivity.class), Gdata.SCAN_QR_REQUEST)
        );
    }
}
