/*
 * Bottom sheet that asks the user to confirm leaving. Yes dismisses the sheet and finishes the
 * host activity, and No only dismisses it. It builds on the shared bottom sheet base but sets
 * MyBottomSheetDialogTheme itself in onCreate.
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
import com.solbevex.service.base.BaseBottomSheetDialogFragment;

public class BottomSheetFragmentAskOut extends BaseBottomSheetDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet_fragment_ask_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btnYes = view.findViewById(R.id.btnYes);
        Button btnNo = view.findViewById(R.id.btnNo);

        // dismiss runs first, and the click arrives while the fragment is attached, so
        // getActivity() still returns the host that is then finished.
        btnYes.setOnClickListener(v -> {
            dismiss();
            getActivity().finish();
        });

        btnNo.setOnClickListener(v -> dismiss());
    }

}
