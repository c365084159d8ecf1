/*
 * Shows a notification message with an action button that opens a link, chosen by the type and
 * blank values passed to newInstance. onViewCreated copies the four argument strings into the
 * static fields before it installs the button listener, and goTo reads them on each tap. Type
 * "update" opens the link with an external ACTION_VIEW intent. Any other type dismisses the
 * dialog, forces the soft keyboard up and then opens the link, either in WebViewActivity or
 * externally.
 */
package com.solbevex.service.fragments.dialogs;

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

import com.solbevex.service.R;
import com.solbevex.service.activities.WebViewActivity;

/**
 * Shows a notification message with one action button. Its content is kept in the arguments and
 * read into static fields when the view is created, also after the process was recreated.
 */
public class AlertNotificationFragmentDialog extends DialogFragment {
    /**
     * The shown dialog's values, taken from its arguments.
     */
    static String type_val, message_val, link_val, blank_val;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The array is read by position in the order newInstance writes it: type, message, link,
        // blank. It must hold at least four entries.
        String[] values = requireArguments().getStringArray("values");
        type_val = values[0];
        message_val = values[1];
        link_val = values[2];
        blank_val = values[3];
        ((TextView) view.findViewById(R.id.tvDescription)).setText(message_val);

        view.findViewById(R.id.btnYes).setOnClickListener(v -> goTo());

        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
    }

    /**
     * For "update", a successful launch leaves the dialog open behind the viewer. If no activity
     * can handle the link, the exception is caught and the dialog is dismissed instead.
     */
    private void goTo() {
        if (type_val.equals("update")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_val)));
            } catch (Exception e) {
                dismiss();
            }
        } else {
            // The dialog is closed first. The window mode is then set through getContext(), which
            // is cast to Activity, so the host must be an activity.
            dismiss();

            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // Together, SOFT_INPUT_STATE_ALWAYS_VISIBLE on the host window and toggleSoftInput
            // with SHOW_FORCED ask the system to show the keyboard.
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            // an empty blank_val opens the link inside the app, otherwise in an external viewer
            if (blank_val.trim().isEmpty()) {
                if (!link_val.trim().isEmpty()) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("link", link_val);
                    startActivity(intent);
                } else {
                    dismiss();
                }
            } else {
                // With a non-empty blank value the link goes to an external viewer. An empty link
                // here opens nothing, and the dialog is already dismissed.
                if (!link_val.trim().isEmpty()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_val)));
                    } catch (Exception e) {
                        dismiss();
                    }
                }
            }


        }
    }

    /**
     * Writes the arguments, which outlive the process; onViewCreated reads them into the fields.
     */
    public static AlertNotificationFragmentDialog newInstance(String type, String message, String link, String blank) {
        AlertNotificationFragmentDialog alertFragment = new AlertNotificationFragmentDialog();
        Bundle arguments = new Bundle();
        arguments.putStringArray("values", new String[]{type, message, link, blank});
        alertFragment.setArguments(arguments);
        return alertFragment;
    }

}
