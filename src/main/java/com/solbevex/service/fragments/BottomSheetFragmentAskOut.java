/*
 * Bottom sheet that asks whether to leave the current screen. Yes dismisses the sheet and finishes
 * the hosting Activity, while No only dismisses it. onCreate applies the sheet theme before the
 * dialog exists, and onViewCreated wires the two buttons.
 */
package com.solbevex.service.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.solbevex.service.R;

public class BottomSheetFragmentAskOut extends BottomSheetDialogFragment {

    public BottomSheetFragmentAskOut() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottom_sheet_fragment_ask_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finishing the Activity ends the screen behind the sheet as well, not only the sheet.
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            dismiss();
            getActivity().finish();

        });
        view.findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
    }
}
