/*
 * Asks for a serial number in a bottom sheet and gives it to the host activity through
 * SerialNumberCallBack when the capture button is pressed. The callback is picked up in onAttach,
 * and only if the activity implements the interface. A blank entry shows an error toast and keeps
 * the sheet open.
 */
package com.solbevex.service.fragments.dialogs;

import android.content.Context;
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
import com.solbevex.service.helper.Logging;

public class SerialNumberDialogFragment extends BaseBottomSheetDialogFragment {

    private EditText mEtSerialNumber;
    private SerialNumberCallBack mCallBack;

    public SerialNumberDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_serial_number, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave mCallBack null.
        if (getActivity() instanceof SerialNumberCallBack)
            mCallBack = (SerialNumberCallBack) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtSerialNumber = view.findViewById(R.id.etSerialNum);
        Button btnCapturePhoto = view.findViewById(R.id.btnCaptureImage);
        btnCapturePhoto.setOnClickListener(v -> {
            // Blankness is judged on trimmed text, but the untrimmed text is passed on, so
            // surrounding spaces reach the callback.
            if (!mEtSerialNumber.getText().toString().trim().isEmpty()) {
                mCallBack.onSerialNumberCallBack(mEtSerialNumber.getText().toString());
                // The sheet closes only after the host has received the number.
                dismiss();
            } else
                Logging.toast(v.getContext(), R.string.serial_number_error);
        });
    }

    /**
     * Implemented by the host activity; receives the number exactly as typed.
     */
    public interface SerialNumberCallBack {
        void onSerialNumberCallBack(String serialNumber);
    }
}
