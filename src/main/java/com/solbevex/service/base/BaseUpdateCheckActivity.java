/*
 * Runs a flexible Play in-app update check each time the activity starts and tells the subclass
 * through onAppUpdateChecked when it can carry on. checkInAppUpdate registers the install listener
 * and asks for update info; an available flexible update starts the Play flow, an already
 * downloaded one shows an install snackbar, and any other outcome or a failure calls
 * onAppUpdateChecked at once. Install progress then reaches the listener, which offers install or
 * retry snackbars, and onDestroy unregisters it. Subclasses may get onAppUpdateChecked more than
 * once, for example on each non-final install state.
 */
package com.solbevex.service.base;

import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.solbevex.service.R;

public abstract class BaseUpdateCheckActivity extends BaseActivity {
    /**
     * Request code used to match the update flow's result in onActivityResult.
     */
    private final int RC_APP_UPDATE = 11;
    private boolean mOnUpdateNow = false;
    private AppUpdateManager mAppUpdateManager;
    /**
     * INSTALLED, FAILED and DOWNLOADED have their own handling; every other status, such as
     * DOWNLOADING, calls onAppUpdateChecked again and logs it.
     */
    private final InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {
                    logE("state: " + state.installStatus());
                    switch (state.installStatus()) {
                        case InstallStatus.INSTALLED: {
                            if (mAppUpdateManager != null) {
                                // Inside the anonymous class this is the listener itself, so the
                                // same instance registered in checkInAppUpdate is removed.
                                mAppUpdateManager.unregisterListener(this);
                            }
                            onAppUpdateChecked();
                            break;
                        }
                        case InstallStatus.FAILED: {
                            popupSnackBarForRetryUpdate();
                            break;
                        }
                        case InstallStatus.DOWNLOADED: {
                            popupSnackBarForCompleteUpdate();
                            break;
                        }
                        default: {
                            onAppUpdateChecked();
                            logE("state: " + state.installStatus());
                        }
                    }
                }
            };


    private void checkInAppUpdate() {
        // One manager for the activity, so onDestroy unregisters the listener from it.
        if (mAppUpdateManager == null) mAppUpdateManager = AppUpdateManagerFactory.create(this);
        // Registered before the info request so status changes from a flow started below reach the
        // listener.
        mAppUpdateManager.registerListener(installStateUpdatedListener);
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            logE("installStatus: " + appUpdateInfo.installStatus());
            logE("updateAvailability: " + appUpdateInfo.updateAvailability());
            logE("updatePriority: " + appUpdateInfo.updatePriority());
            logE("isUpdateTypeAllowed: " + (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)));
            logE("isUpdateTypeAllowed: " + (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)));
            // Both conditions must hold; an available update that allows only IMMEDIATE falls to
            // the else branch and the subclass continues without updating.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    mOnUpdateNow = true;
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, RC_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    // If the flow cannot be launched the subclass still continues.
                    onAppUpdateChecked();
                    e.printStackTrace();
                }
            } else {
                // An update downloaded earlier is not started again; the user is only offered the
                // install.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackBarForCompleteUpdate();
                    mOnUpdateNow = false;
                } else {
                    onAppUpdateChecked();
                    logE("something else - " + appUpdateInfo.installStatus());
                    mOnUpdateNow = false;
                }
            }
        }).addOnFailureListener(e -> {
            logE("Update OnFailure - " + e.getMessage());
            onAppUpdateChecked();
        });
    }

    private void popupSnackBarForCompleteUpdate() {
        // The subclass layout must contain a view with id clMainView for the snackbar to attach
        // to; LENGTH_INDEFINITE keeps it until the user acts.
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.clMainView),
                        "New app is ready!",
                        Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(
                "Install", view -> {
                    if (mAppUpdateManager != null) {
                        // completeUpdate installs the update that the flexible flow downloaded.
                        mAppUpdateManager.completeUpdate();
                    }
                });
        snackbar.setActionTextColor(
                getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void popupSnackBarForRetryUpdate() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.clMainView),
                        "Unable to download update.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(
                "RETRY",
                view -> {
                    if (mAppUpdateManager != null) {
                        // Retry runs the whole check again on the same manager.
                        checkInAppUpdate();
                    }
                });
        snackbar.show();
    }

    public abstract void onAppUpdateChecked();

    @Override
    protected void onStart() {
        super.onStart();
        checkInAppUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling or failing the flow lets the subclass continue; after RESULT_OK the listener
        // handles the download states that follow.
        if (requestCode == RC_APP_UPDATE && resultCode != RESULT_OK) {
            onAppUpdateChecked();
            logE("app download failed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    private void logE(String log) {
        Log.e("updateChecked", log);
    }
}
