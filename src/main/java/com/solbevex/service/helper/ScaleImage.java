/*
 * Shrinks an image file to fit within 1280 by 1280 pixels with its aspect ratio kept, rotates it
 * from the EXIF orientation tag, and writes it as a quality-80 JPEG under the app's external
 * Pictures folder. compressImage measures the file, decodes a subsampled copy sized by
 * calculateInSampleSize, scales it onto an exact-size canvas, rotates it and saves it to a path
 * from getFilename. It returns that path, the input path if writing fails, or null when decoding
 * or allocating runs out of memory.
 */
package com.solbevex.service.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScaleImage {
    private static float maxHeight = 1280.0f;
    private static float maxWidth = 1280.0f;

    public static String compressImage(Context context, String filePath) {
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decoder returns no bitmap and only fills outWidth and
        // outHeight, so measuring costs no pixel memory.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // Only oversized images are resized, with the longer side pinned to 1280. A 4000x3000
        // photo has ratio 1.33, above 1, so scale 1280/4000 = 0.32 gives 1280x960, while 3000x4000
        // gives 960x1280.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

            return null;
        }

        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // After the real decode, options.outWidth and outHeight hold the subsampled size, and the
        // source is drawn centred and then scaled about the centre. For a decoded width of 2000 on
        // a 1280 canvas, the left edge at 640-1000 = -360 maps to 640 - 1000*0.64 = 0, so the
        // image fills the canvas.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2.0f, middleY - bmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));

        bmp.recycle();

        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            // Orientations 6, 3 and 8 become 90, 180 and 270 degree turns, and a 90 or 270 turn
            // swaps the final width and height. Any other value, including a missing tag read as
            // 0, leaves the image unrotated, as does an IOException.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String filepath = getFilename(context);
        try (FileOutputStream fos = new FileOutputStream(filepath)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was written, so the original image stays in use.
            return filePath;
        }

        return filepath;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);

        }

        final float totalPixels = width * height;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // For 4000x3000 against 1280x960, both ratios round to 3, and 12,000,000 / 9 ≈ 1.33
        // million pixels is under the cap 1280*960*2 = 2,457,600, so the loop adds nothing. It
        // raises the factor only while the decode would still exceed twice the target pixel count.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    private static String getFilename(Context context) {
        // Appending "" turns the directory File into its path string; mkdirs creates the folder on
        // first use.
        File file = new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + "");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath() + "/" + "IMG_" + System.currentTimeMillis() + ".jpg";
    }
}
