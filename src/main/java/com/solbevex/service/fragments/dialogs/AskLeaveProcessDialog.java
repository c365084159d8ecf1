/*
 * Asks in a dialog whether to leave the current screen. No only dismisses it, and Yes dismisses it
 * and finishes the host activity. The style is applied in onCreate, before the dialog is built.
 * Utils.setWindowLayoutForDialog runs in onResume, so the window layout is set again each time the
 * dialog resumes.
 */
package com.solbevex.service.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solbevex.service.R;
import com.solbevex.service.helper.Utils;

public class AskLeaveProcessDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ask_leave_process, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string.do_you_want_leave);

        view.findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());

        // The dialog is closed first and the activity is finished afterwards, which ends the
        // screen the dialog was shown over.
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            dismiss();
            requireActivity().finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setWindowLayoutForDialog(getDialog());
    }
}
