/*
 * Collects additional codes for an NFC vehicle request and uses the same code layout as the
 * delegate dialog. Each code the code view reports is added, with its additional flag, to the
 * request set through setNFCVehicleRequest. The request is then passed to the host activity's
 * checkNFCTag, and the host must be a BaseScanNFCTag. The dialog stays open after a success unless
 * the reply is "done", and it closes on any error. Codes reported before a request is set are
 * ignored.
 */
package com.solbevex.service.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solbevex.service.R;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.custom.OTPSound;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.nfc.BaseScanNFCTag;
import com.tuyenmonkey.mkloader.MKLoader;

public class ManyToManyCodeDialogFragment extends DialogFragment {

    private Button mBtnConfirm, mBtnCancel;
    private OTPSound mOtp;
    private MKLoader mkLoader;
    /**
     * The same object receives each new code and is passed again to checkNFCTag after every
     * addition.
     */
    private NFCVehicleRequest mRequest;

    public ManyToManyCodeDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnConfirm = view.findViewById(R.id.btnConfirm);
        mBtnCancel = view.findViewById(R.id.btnCancel);
        mkLoader = view.findViewById(R.id.mkLoader);
        mOtp = view.findViewById(R.id.cvOTP);

        mBtnConfirm.setOnClickListener(view1 -> mOtp.submitCode());
        mBtnCancel.setOnClickListener(v -> dismiss());
        setCancelable(false);
        mOtp.addOnCodeListener((code, isAdditional) -> {
            // Without a request, a reported code is dropped and no check is started.
            if (mRequest != null) {
                mRequest.addAdditionalCode(code, isAdditional);
                checkNFCTag();
            }
        });

        // Called only after the listener above is registered.
        mOtp.addAdditionalCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setWindowLayoutForDialog(getDialog());
    }

    /**
     * Kept only in a field, not in the arguments bundle, so callers set it before showing the
     * dialog.
     */
    public void setNFCVehicleRequest(NFCVehicleRequest request) {
        mRequest = request;
    }

    private void checkNFCTag() {
        // Without an activity, nothing is sent and the buttons stay visible.
        if (getActivity() != null) {
            showProgress();
            ((BaseScanNFCTag) getActivity()).checkNFCTag(mRequest, new OnCallApiListener<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    // Progress is hidden before the dismiss decision, so a reply other than "done"
                    // returns the buttons for the next code.
                    hideProgress();
                    // Only a "done" reply closes the dialog; any other success value leaves it
                    // open for another code. A dialog already gone is not dismissed again.
                    if (data.equals("done") && ManyToManyCodeDialogFragment.this.isAdded())
                        dismiss();
                }

                @Override
                public void onError(ApiMessage apiMessage, String message) {
                    hideProgress();
                    // Any error type closes the dialog; this class shows no message for it.
                    if (ManyToManyCodeDialogFragment.this.isAdded())
                        dismiss();
                }
            });
        }
    }

    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
    }

}
