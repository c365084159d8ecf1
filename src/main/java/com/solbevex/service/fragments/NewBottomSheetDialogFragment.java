/*
 * Shows a bottom sheet whose message text is taken from the fragment's tag and which closes when
 * its continue button is tapped.
 */
package com.solbevex.service.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.solbevex.service.R;

public class NewBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Android needs a public no-argument constructor to recreate the fragment after a
     * configuration change.
     */
    public NewBottomSheetDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework.
        return inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        TextView errorMessage = view.findViewById(R.id.tvMessage);
        // The tag given when showing the sheet is the message; without one the text is blank.
        errorMessage.setText(getTag() != null ? getTag() : "");
        view.findViewById(R.id.btnContinue).setOnClickListener(v ->
                dismiss());
    }

}
