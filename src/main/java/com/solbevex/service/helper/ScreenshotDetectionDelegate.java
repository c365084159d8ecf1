/*
 * Registers a ContentObserver on external images in startScreenshotDetection and removes it in
 * stopScreenshotDetection, so the two calls should be paired with the activity's lifecycle. Each
 * change is checked for the read-images permission. Without it, any change triggers
 * onScreenCapturedWithDeniedPermission. With it, the delegate looks up the changed item's file
 * path and reports it only if the path contains "screenshot" in any letter case. All callbacks
 * arrive on the main thread.
 */
package com.solbevex.service.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Watches the media store while started and reports each new image whose path names a
 * screenshot. Without permission to read images it can only tell that something was captured.
 */
public class ScreenshotDetectionDelegate {

    private final Activity mActivity;
    private final ScreenshotDetectionListener mListener;
    /**
     * Null while stopped.
     */
    private ContentObserver mObserver;

    public interface ScreenshotDetectionListener {
        void onScreenCaptured(String path);

        void onScreenCapturedWithDeniedPermission();
    }

    public ScreenshotDetectionDelegate(Activity activity, ScreenshotDetectionListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public void startScreenshotDetection() {
        // start must not run again before stop, since this field keeps only the latest observer
        // and stop unregisters just that one; the main-looper Handler makes onChange, and so the
        // listener, run on the UI thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Changes that come without a uri are ignored.
                if (uri == null) return;
                // Checked on each change, so a permission granted while watching applies from the
                // next capture.
                if (!isReadImagesGranted()) {
                    mListener.onScreenCapturedWithDeniedPermission();
                    return;
                }
                String path = imagePath(uri);
                // Lowercasing in the English locale matches names such as "Screenshots" and avoids
                // locale-specific case rules such as the Turkish dotted i.
                if (path != null && path.toLowerCase(Locale.ENGLISH).contains("screenshot"))
                    mListener.onScreenCaptured(path);
            }
        };
        // true also watches descendant uris, so changes to single images arrive with their own
        // uri.
        mActivity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public void stopScreenshotDetection() {
        if (mObserver != null) mActivity.getContentResolver().unregisterContentObserver(mObserver);
        mObserver = null;
    }

    private boolean isReadImagesGranted() {
        // From API 33 image reading has its own media permission, so the name checked depends on
        // the API level.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private String imagePath(Uri uri) {
        // DATA holds the file path; sorting newest first makes moveToFirst pick the latest row if
        // the uri matches several.
        try (Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            // A failed query is logged and gives null, which the caller treats as no screenshot.
            Logging.printStackTrace(e);
        }
        return null;
    }
}
