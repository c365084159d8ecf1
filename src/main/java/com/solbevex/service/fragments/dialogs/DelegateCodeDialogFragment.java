/*
 * Shows a code-entry dialog for the vehicle passed under the "vehicle" argument and checks the
 * entered code against the user service using that vehicle's id. The confirm button hands off to
 * the code view, and the code view's listener starts checkDelegateCode. On success the vehicle is
 * saved to preferences, the host activity (cast to BaseScanNFCTag) runs its NFC check, and the
 * dialog closes. On error a message is shown and the buttons come back. The dialog is not
 * cancelable, so it closes only through its cancel button, a successful check or missing
 * arguments.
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
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.CodeRequest;
import com.solbevex.service.custom.OTPSound;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Vehicle;
import com.solbevex.service.nfc.BaseScanNFCTag;
import com.tuyenmonkey.mkloader.MKLoader;

public class DelegateCodeDialogFragment extends DialogFragment {

    private Button mBtnConfirm, mBtnCancel;
    private OTPSound mOtp;
    private MKLoader mkLoader;
    /**
     * Read from the arguments in onViewCreated; its id goes into every code check request.
     */
    private Vehicle mVehicle;

    public DelegateCodeDialogFragment() {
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
        if (getArguments() != null) {
            // The vehicle travels as a Serializable extra, so the model must stay Serializable for
            // this read to work.
            mVehicle = (Vehicle) getArguments().getSerializable("vehicle");
        } else {
            Logging.toast(getContext(), getString(R.string.error_vehicle));
            dismiss();
        }
        mBtnConfirm = view.findViewById(R.id.btnConfirm);
        mBtnCancel = view.findViewById(R.id.btnCancel);
        mkLoader = view.findViewById(R.id.mkLoader);
        mOtp = view.findViewById(R.id.cvOTP);

        // Confirm does not read the code itself; the request starts only from the code listener
        // registered below.
        mBtnConfirm.setOnClickListener(view1 -> mOtp.submitCode());
        mBtnCancel.setOnClickListener(v -> dismiss());
        // Back presses and outside touches no longer close the dialog, so a pending request cannot
        // be abandoned that way.
        setCancelable(false);
        // The isAdditional flag is ignored here; only the code string is sent.
        mOtp.addOnCodeListener((code, isAdditional) -> checkDelegateCode(code));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window layout is reapplied on each resume, when the dialog's window exists.
        Utils.setWindowLayoutForDialog(getDialog());
    }

    private void checkDelegateCode(String code) {
        // When offline only a toast is shown, and the progress state is never entered.
        if (Utils.checkInternetConnection(getActivity())) {
            // Hiding both buttons stops a second request or a cancel while this one is pending.
            showProgress();
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().checkDelegateCode(new CodeRequest(mVehicle.getId() , code)), new OnCallApiListener<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    try {
                        // The reply can arrive after the dialog has been detached; then nothing is
                        // saved and no NFC check runs.
                        if (DelegateCodeDialogFragment.this.isAdded() && DelegateCodeDialogFragment.this.getActivity() != null) {
                            Preferences.getInstance().saveVehicle(mVehicle);
                            ((BaseScanNFCTag) DelegateCodeDialogFragment.this.getActivity()).onCheckNFC();
                            dismiss();
                        }
                    } catch (Exception e) {
                        Logging.printStackTrace(e);
                    }
                }

                @Override
                public void onError(ApiMessage apiMessage, String message) {
                // Errors are handled only while attached. An UNAUTHENTICATED result opens the
                // session-expired dialog, ERROR shows the server's message, and anything else
                // shows the generic text.
                if (DelegateCodeDialogFragment.this.isAdded()) {
                    if (apiMessage == ApiMessage.UNAUTHENTICATED)
                        DialogHelper.showSessionExpiredDialog(getActivity(), message);
                    else if (apiMessage == ApiMessage.ERROR)
                        Logging.toast(getContext(), message);
                    else
                        Logging.toast(getContext(), getString(R.string.wentwrong));
                    // The buttons are restored so the user can enter another code or cancel.
                    hideProgress();
                }
                }
            });
        } else {
            Logging.toast(getContext(), getString(R.string.Networkconnectionfailed));
        }
    }

    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift while
        // the loader shows.
        mBtnConfirm.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
    }

}
