/*
 * Gets a photo from the camera or the gallery, asking for camera or media permission first, and
 * returns it as a file path or as a Base64 string. openGallery and capturePhoto store a callback
 * and check permission. A missing grant is requested and then resumed in
 * onRequestPermissionsResult, and the chosen file arrives through onActivityResult, so the host
 * activity must forward both. mCurrentPhotoPath is the shared state: createImageFile or the
 * gallery query sets it, and checkImageSize may replace it with a compressed copy. When both
 * callbacks are set, the Base64 one is used.
 */
package com.solbevex.service.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.solbevex.service.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PhotoHelper implements ActivityCompat.OnRequestPermissionsResultCallback{
    public static final int CAMERA_REQUEST = 201;
    public static final int GALLERY_REQUEST = 150;

    /**
     * Threshold in KB for checkImageSize; 950 KB is 972,800 bytes.
     */
    private static final float IMAGE_MAX_SIZE = 950F;
    private static final int REQUEST_GALLERY_PERMISSION = 151;
    private static final int REQUEST_CAMERA_PERMISSION = 199;
    private final AppCompatActivity mActivity;
    private String mCurrentPhotoPath;
    private PhotoReadyCallback mPhotoReadyCallback;
    private BitmapReadyCallback mBitmapReadyCallback;

    public PhotoHelper(AppCompatActivity activity){
        mActivity = activity;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote to mCurrentPhotoPath through EXTRA_OUTPUT, so data is not read, and the
        // path callback gets the file uncompressed.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            if(mBitmapReadyCallback != null){
                convertImageFileToBase64(mBitmapReadyCallback);
            }else if(mPhotoReadyCallback != null){
                mPhotoReadyCallback.onPhotoReady(mCurrentPhotoPath);
            }
        } else if(requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK){
            // A gallery result needs a callback; a null Intent shows an error toast and no
            // callback is called.
            if(mBitmapReadyCallback != null || mPhotoReadyCallback != null){
                if(data != null) getImagePathFromGallery(data);
                else Logging.toast(mActivity, mActivity.getString(R.string.error_take_photo));
            }

        }else if((requestCode == CAMERA_REQUEST || requestCode == GALLERY_REQUEST) && resultCode == Activity.RESULT_CANCELED){
            // Only the Base64 callback hears of a cancellation, through onError(true).
            if(mBitmapReadyCallback != null){
                mBitmapReadyCallback.onError(true);
            }
        }
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a denial neither callback is told anything.
        if(requestCode == REQUEST_CAMERA_PERMISSION){ // handling if permission granted or not
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                takePicIntent();
            }
        }else if(requestCode == REQUEST_GALLERY_PERMISSION){ // handling if permission granted or not
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                takePicIntentForGallery();
            }
        }
    }

    private void takePicIntentForGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        mActivity.startActivityForResult(intent, GALLERY_REQUEST);
    }

    private void takePicIntent(){
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens, and no callback is called, when no app can handle the capture intent.
        if(takePicIntent.resolveActivity(mActivity.getPackageManager()) != null){
            File photoFile;
            try {
                photoFile = createImageFile();
                Logging.log("File Path => "+photoFile);
                if(photoFile != null){
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                    // The camera app gets a content URI from FileProvider under the authority
                    // packageName + ".fileprovider", which must match a provider declared in the
                    // manifest, plus read and write grants on it.
                    Uri photoURI = FileProvider.getUriForFile(mActivity,
                            mActivity.getPackageName() + ".fileprovider",
                            photoFile);
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePicIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mActivity.startActivityForResult(takePicIntent, CAMERA_REQUEST);
                }
            } catch (IOException e) {
                // Failure to create the file reaches only the Base64 callback, as onError(false).
                e.printStackTrace();
                if(mBitmapReadyCallback != null) mBitmapReadyCallback.onError(false);
            }
        }
    }

    private void getImagePathFromGallery(Intent data) {
        if(data != null){
            // MediaStore.Images.Media.DATA yields a filesystem path, which the later File reads
            // need; if the query returns null, no callback is called.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = mActivity.getContentResolver().query(data.getData(), filePathColumn,
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                mCurrentPhotoPath = cursor.getString(columnIndex);
            }

            if(cursor != null){
                // The path callback gets the possibly compressed path, with compression running on
                // this thread.
                if(mBitmapReadyCallback == null){
                    mPhotoReadyCallback.onPhotoReady(checkImageSize());
                }else{
                    convertImageFileToBase64(mBitmapReadyCallback);
                }
                cursor.close();
            }
        }
    }

    public void convertImageFileToBase64(BitmapReadyCallback bitmapReadyCallback) {

        // Runs off the main thread, so onBase64 and onError arrive on that worker thread and UI
        // work must be posted. A file that cannot be read ends in onError. Base64.DEFAULT inserts
        // line breaks.
        new Thread(() -> {
            try {
                // Compression, when needed, also runs on the worker thread and updates
                // mCurrentPhotoPath from there.
                mCurrentPhotoPath = checkImageSize();
                byte[] imageBytes = FileUtils.readFileToByteArray(new File(mCurrentPhotoPath));
                String imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                bitmapReadyCallback.onBase64(mCurrentPhotoPath, imageBase64);
            } catch (IOException ex) {
                bitmapReadyCallback.onError(false);
            }
        }).start();

    }

    /**
     * Creates a temporary image file in the app's pictures directory and remembers its path.
     *
     * @return the created {@link File}
     * @throws IOException in case of error
     */
    private File createImageFile() throws IOException {
        // createTempFile adds a random part after this prefix, so the name is SolbeVex_, the
        // milliseconds, an underscore, the random part and .png.
        String imageFileName = "SolbeVex_" + System.currentTimeMillis() + "_";
        // App-specific external storage needs no storage permission; if getExternalFilesDir
        // returns null, createTempFile falls back to the default temporary directory.
        File storageDir = mActivity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".png",storageDir);

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * If the image at (mCurrentPhotoPath) is larger than {@link #IMAGE_MAX_SIZE} KB, compresses it and
     * replaces (mCurrentPhotoPath) with the path of the compressed image.<br/><br/>
     *
     * @return the String (mCurrentPhotoPath) ...
     */
    private String checkImageSize() {
        float imageSizes = imageSize(mCurrentPhotoPath);
        // Example: a 1200 KB file exceeds 950, so ScaleImage.compressImage gets the path, with
        // null replaced by "", and the path it returns becomes current; a 900 KB file keeps its
        // path.
        if(imageSizes > IMAGE_MAX_SIZE){
            mCurrentPhotoPath = ScaleImage.compressImage(mActivity, mCurrentPhotoPath =
                    mCurrentPhotoPath == null ? "" : mCurrentPhotoPath);
            imageSize(mCurrentPhotoPath);
        }
        return mCurrentPhotoPath;
    }

    /**
     * The parameter for this method must be as an absolute path from given [String photoPath].
     *
     * @param photoPath the absolute path of the image
     * @return the size of the image in KB (1KB == 1024B)
     */
    private float imageSize(String photoPath){
        if(photoPath != null){
            File file = new File(photoPath);
            // File.length is 0 for a missing file, so such a path counts as small; integer
            // division truncates, so 1535 bytes counts as 1 KB.
            long length = file.length();
            length = length / 1024;
            float size = length;
            Logging.log("ImageSize "+ size);
            return size;
        }
        // A null path measures 0 KB, so it never triggers compression.
        return 0.0f;
    }

    /**
     * Delete the image at {@link #mCurrentPhotoPath}.
     *
     */
    public boolean removeImagePath(){
        // Deletes the file at the current path, whichever step set it last, and returns false if
        // nothing was deleted.
        File file = new File(mCurrentPhotoPath);
        return  file.delete();
    }

    /**
     * Each open or capture call sets only its own callback field; the other field keeps any
     * earlier value.
     */
    public void openGallery(BitmapReadyCallback callback){
        mBitmapReadyCallback = callback;
        galleryPermission();
    }
    public void openGallery(PhotoReadyCallback callback){
        mPhotoReadyCallback = callback;
        galleryPermission();
    }
    public void capturePhoto(PhotoReadyCallback callback){
        mPhotoReadyCallback = callback;
        cameraPermission();
    }
    public void capturePhoto(BitmapReadyCallback callback){
        mBitmapReadyCallback = callback;
        cameraPermission();
    }

    private void galleryPermission(){
        // Access to the gallery is gated on WRITE_EXTERNAL_STORAGE, or READ_MEDIA_IMAGES from
        // Android 13, where the storage permissions are no longer granted.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if(ActivityCompat.checkSelfPermission(mActivity,permission)== PackageManager.PERMISSION_GRANTED){
            takePicIntentForGallery();
        }else{ // request permission
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, REQUEST_GALLERY_PERMISSION);
        }
    }
    private void cameraPermission(){
        if(ActivityCompat.checkSelfPermission(mActivity,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){// permission already granted
            takePicIntent();
        }else{ // request permission
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    public interface PhotoReadyCallback{
        void onPhotoReady(@NonNull String photoPath);
    }
    /**
     * onError(true) means the user cancelled; onError(false) means the file could not be created
     * or read.
     */
    public interface BitmapReadyCallback{
        void onBase64(@NonNull String path,@NonNull String base64);
        void onError(boolean cancelled);
    }
}
