package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.PhotoHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.MapValue;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.TireImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.function.Consumer;

public class OilFilterImagesActivityTest extends AppTestCase {

    @Test
    public void eachCartProductNeedsAPhotoBeforeTheConfirmation() throws Exception {
        // the user has allowed the camera, and a camera app is installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        login("worker", "worker123");
        // a cart of the two filters of service 3
        RetrofitApi api = RetrofitApi.getInstance();
        Cart cart = new Cart();
        for (Product product : this.<ArrayList<Product>>ask(l -> api.dataApi(api.getUserService()
                .serviceProducts(Utils.queryParams(new MapValue(0, "3", false))), l)))
            cart.getProducts().add(product.addProduct(1));
        Preferences.getInstance().saveCart(cart);

        start(OilFilterImagesActivity.class);
        takePhoto(0);
        click(R.id.btnContinue);
        waitForText(top().getString(R.string.images_of_product_error));
        click(R.id.btnContinue);
        top().onBackPressed();
        waitForText(top().getString(R.string.do_you_want_leave));
        click(R.id.btnNo);
        takePhoto(1);
        click(R.id.btnContinue);
        waitForScreen(ProcessConfirmationActivity.class);
        assertEquals(2, Gdata.imagesProduct.size());
        for (TireImage image : Gdata.imagesProduct) {
            assertEquals("filter", image.getBelongTo());
            assertFalse(image.getImage().isEmpty());
        }
    }

    /** Taps the row; the camera writes a photo into the file it was handed; waits for the row to show it. */
    private void takePhoto(int row) throws Exception {
        ViewGroup rows = top().findViewById(R.id.rvOilFilter);
        rows.getChildAt(row).performClick();
        idle();
        assertEquals(PhotoHelper.CAMERA_REQUEST, otherPrograms.getFirst().requestCode);
        File newest = null;
        for (File file : RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles())
            if (newest == null || file.lastModified() >= newest.lastModified()) newest = file;
        try (OutputStream out = new FileOutputStream(newest)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        answer(Activity.RESULT_OK, null);
        waitFor(() -> ((ImageView) rows.getChildAt(row).findViewById(R.id.ivPhoto)).getDrawable() != null);
    }

    private <T> T ask(Consumer<OnCallApiListener<T>> request) {
        Object[] answer = new Object[1];
        request.accept(new OnCallApiListener<T>() {
            @Override
            public void onSuccess(T data, String message) {
                answer[0] = data;
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                throw new AssertionError(apiMessage + ": " + message);
            }
        });
        waitFor(() -> answer[0] != null);
        @SuppressWarnings("unchecked") T data = (T) answer[0];
        return data;
    }
}
