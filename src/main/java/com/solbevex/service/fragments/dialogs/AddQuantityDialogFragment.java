/*
 * Collects a positive quantity in a bottom sheet, passes it to the host activity through
 * AddQuantityCallBack and then closes. An optional upper limit arrives as the fragment's tag.
 * onViewCreated parses the tag before it installs the add button's listener, so the listener reads
 * the final limit when it is clicked.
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

public class AddQuantityDialogFragment extends BaseBottomSheetDialogFragment {

    private EditText mEtQuantity;
    private AddQuantityCallBack mCallBack;
    public interface AddQuantityCallBack {
        void onQuantityCallBack(int quantity);
    }

    /**
     * Upper limit parsed from the tag, where 0 means no limit. For example, tag "5" accepts 1 to 5
     * and rejects 6 with the you_cannot_add_more toast, while a missing or empty tag lets any
     * value through.
     */
    private int mMaxQuantity = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_quantity, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The quantity is delivered only when the host activity implements AddQuantityCallBack.
        if (getActivity() instanceof AddQuantityCallBack) {
            mCallBack = (AddQuantityCallBack) getActivity();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtQuantity = view.findViewById(R.id.etQuantity);
        Button btnAdd = view.findViewById(R.id.btnAdd);

        if (getTag() != null && !getTag().isEmpty()) {
            mMaxQuantity = Integer.parseInt(getTag());
        }
        btnAdd.setOnClickListener(v -> {
            String quantity = mEtQuantity.getText().toString().trim();
            // Empty text and the literal "0" are refused with the add_quantity toast, and the text
            // is parsed only after this check passes.
            if (!quantity.isEmpty() && !quantity.equals("0")) {
                if (mMaxQuantity == 0 || Integer.parseInt(quantity) <= mMaxQuantity) {
                    mCallBack.onQuantityCallBack(Integer.parseInt(quantity));
                    dismiss();
                } else {
                    Logging.toast(v.getContext(), R.string.you_cannot_add_more);
                }

            } else {
                Logging.toast(v.getContext(), R.string.add_quantity);
            }
        });
    }

}
