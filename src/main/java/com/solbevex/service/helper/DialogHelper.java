/*
 * Builds and shows the app's dialogs: a wireless-settings prompt, a logout confirmation, a
 * session-expired notice and an error bottom sheet. The logout confirmation hands off to
 * logoutRetrofit, which shows a loader while the logout request runs and may clear the login
 * session. Both session dialogs end in LoginSession.clearData with the given activity. The two
 * error-sheet methods return quietly when the host is null or unusable, and they print, rather
 * than throw, an IllegalStateException raised by show.
 */
package com.solbevex.service.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.fragments.dialogs.NewBottomSheetDialogFragment;
import com.solbevex.service.R;
import com.tuyenmonkey.mkloader.MKLoader;

public class DialogHelper {

    public static void showWirelessSettingsDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(R.string.nfc_disabled);
        // Starts the system wireless settings screen. context must be able to start an activity.
        alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)));

        alertDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> alertDialog.setCancelable(true));

        alertDialog.create().show();
    }

    public static void logoutDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with no parent, and the resulting view becomes the dialog's whole
        // content.
        View dialogView = inflater.inflate(R.layout.ask_for_out, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Yes cancels the dialog first, then takes the loader from the same inflated layout and
        // starts the logout with it.
        dialogView.findViewById(R.id.Yes).setOnClickListener(v -> {
            alertDialog.cancel();
            MKLoader mkLoader = dialogView.findViewById(R.id.mkLoader);
            logoutRetrofit(activity, mkLoader);
        });
        dialogView.findViewById(R.id.no).setOnClickListener(v -> alertDialog.cancel());
        alertDialog.show();
    }

    /**
     * The loader is hidden in both callbacks. On success the session is cleared. On error, ERROR
     * shows msg as a toast and UNAUTHENTICATED clears the session. Any other ApiMessage value only
     * hides the loader.
     */
    private static void logoutRetrofit(Activity activity, MKLoader mkLoader) {
        mkLoader.setVisibility(View.VISIBLE);
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().logout(), new OnCallApiListener<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                mkLoader.setVisibility(View.INVISIBLE);
                LoginSession.clearData(activity);
            }

            @Override
            public void onError(ApiMessage message, String msg) {
                mkLoader.setVisibility(View.INVISIBLE);
                // These are two separate checks, but they compare against different constants, so
                // at most one of them runs.
                if (message == ApiMessage.ERROR ) {
                    Logging.toast(activity, msg);
                }
                if (message == ApiMessage.UNAUTHENTICATED) LoginSession.clearData(activity);
            }
        });
    }


    /**
     * Shows the server's message; OK, or leaving the dialog, clears the session and opens the
     * login screen.
     */
    public static void showSessionExpiredDialog(Activity activity, String message) {
        // When the activity is null or finishing, nothing is shown and the session is also left
        // uncleared.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> LoginSession.clearData(activity))
                .show();
    }

    public static void errorBottomSheetDialog(Activity activity, String message) {
        if (activity != null) {
            // The cast runs before the destroyed check, so a plain Activity that is not a
            // FragmentActivity throws ClassCastException here.
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!activity.isDestroyed()) {
                try {
                    NewBottomSheetDialogFragment sheetFragment = new NewBottomSheetDialogFragment();
                    // message is passed only as the fragment tag, not as sheet content. If show
                    // fails with IllegalStateException, for example after the host's state was
                    // saved, no sheet appears.
                    sheetFragment.show(fragmentManager, message);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void errorBottomSheetDialog(Fragment fragment, String message) {
        // The isAdded check comes before getChildFragmentManager, which throws on a fragment that
        // is not attached. The sheet is then owned by this fragment's child manager.
        if (fragment != null && fragment.isAdded()) {
            try {
                FragmentManager fragmentManager = fragment.getChildFragmentManager();
                NewBottomSheetDialogFragment sheetFragment = new NewBottomSheetDialogFragment();
                sheetFragment.show(fragmentManager, message);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

}
