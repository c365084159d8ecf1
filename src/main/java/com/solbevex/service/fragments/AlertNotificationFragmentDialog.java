/*
 * Shows a message with a confirm button and a close icon, and on confirm either opens the link in
 * an external viewer or in the in-app WebViewActivity. newInstance packs type, message, link and
 * blank into one String array in the arguments, onViewCreated unpacks it by index into the static
 * fields, and goTo reads those fields when the confirm button is tapped. Type "update" always
 * tries the external viewer. Any other type chooses between the two viewers by whether blank is
 * empty after trimming.
 */
package com.solbevex.service.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solbevex.service.activities.WebViewActivity;
import com.solbevex.service.R;

/**
 * The values are kept in the arguments Bundle and read into static fields when the view is
 * created, so each instance shows its own, also after the process was recreated.
 */
public class AlertNotificationFragmentDialog extends DialogFragment {

    /**
     * These are static, so they hold the values from the most recent onViewCreated, which is what
     * goTo reads.
     */
    static String type_val;
    static String message_val;
    static String link_val;
    static String blank_val;

    public AlertNotificationFragmentDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments were set; the array must
        // have at least four entries in the order newInstance writes them.
        String[] values = requireArguments().getStringArray("values");
        type_val = values[0];
        message_val = values[1];
        link_val = values[2];
        blank_val = values[3];
        ((TextView) view.findViewById(R.id.tvDescription)).setText(message_val);
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            goTo();
        });
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
    }

    /**
     * Example: type "info", blank " " and link non-empty: the blank check trims " " to empty, so
     * WebViewActivity opens with the link as its "link" extra.
     */
    private void goTo() {
        if (type_val.equals("update")) {
            try {
                // If no app can handle the link, startActivity throws and the dialog is only
                // dismissed; on success this branch leaves the dialog open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_val)));
            } catch (Exception e) {
                dismiss();
            }
        } else {
            dismiss();
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            if (!blank_val.trim().isEmpty()) {
                if (!link_val.trim().isEmpty()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_val)));
                    } catch (Exception e) {
                        dismiss();
                    }
                }
            } else {
                if (!link_val.trim().isEmpty()) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("link", link_val);
                    startActivity(intent);
                } else {
                    dismiss();
                }
            }
        }
    }

    /**
     * Stores the values in the arguments, which outlive the process; onViewCreated reads them.
     */
    public static AlertNotificationFragmentDialog newInstance(String type, String message, String link, String blank) {
        AlertNotificationFragmentDialog dialog = new AlertNotificationFragmentDialog();
        Bundle arguments = new Bundle();
        // The array order here must match the indexes 0 to 3 read in onViewCreated.
        arguments.putStringArray("values", new String[]{type, message, link, blank});
        dialog.setArguments(arguments);
        return dialog;
    }
}
