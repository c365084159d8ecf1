/*
 * Shows a bottom-sheet message whose text comes from the fragment tag used when it was shown, with
 * a continue button that closes it.
 */
package com.solbevex.service.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseBottomSheetDialogFragment;

public class NewBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {

    public NewBottomSheetDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // The fragment tag carries the message to show
        String msg = getTag();
        // A show call without a tag gives an empty message rather than a null text.
        msg = msg != null ? msg : "";
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        View btnContinue = view.findViewById(R.id.btnContinue);
         // Continue is the only close action this class adds; any other dismiss behaviour comes
         // from the base sheet.
         btnContinue.setOnClickListener(view12 -> this.dismiss());
    }

}
