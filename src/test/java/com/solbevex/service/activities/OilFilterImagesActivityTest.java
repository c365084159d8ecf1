/*
 * Tests that the oil-filter photo screen requires a photo for each cart product before moving on
 * to the confirmation. The cart is built from the stub's products for service 3, each added with
 * quantity 1, and saved to preferences before the screen starts. takePhoto(row) opens the camera
 * for one row and waits for its thumbnail. Once both rows have photos, Gdata.imagesProduct holds
 * one filter image per product.
 */
package com.solbevex.service.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbevex.service.AppTestCase;
import com.solbevex.service.R;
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

import java.util.ArrayList;

public class OilFilterImagesActivityTest extends AppTestCase {

    @Test
    public void eachCartProductNeedsAPhotoBeforeTheConfirmation() {
        login("worker", "worker123");
        // a cart of the two filters of service 3
        RetrofitApi api = RetrofitApi.getInstance();
        Cart cart = new Cart();
        // The product list is requested with query parameters built from a MapValue carrying "3".
        for (Product product : this.<ArrayList<Product>>call(l -> api.dataApi(api.getUserService()
                .serviceProducts(Utils.queryParams(new MapValue(0, "3", false))), l)))
            cart.getProducts().add(product.addProduct(1));
        Preferences.getInstance().saveCart(cart);

        start(OilFilterImagesActivity.class);
        takePhoto(0);
        click(R.id.btnContinue);
        // With one of the two rows photographed, Continue must refuse with the product-images
        // error.
        waitForText(top().getString(R.string.images_of_product_error));
        click(R.id.btnContinue);
        // Back asks whether to leave; answering No keeps the screen, and the first photo still
        // counts for the later Continue.
        top().onBackPressed();
        waitForText(top().getString(R.string.do_you_want_leave));
        click(R.id.btnNo);
        takePhoto(1);
        click(R.id.btnContinue);
        waitForScreen(ProcessConfirmationActivity.class);
        // Two images, one for each filter in the cart.
        assertEquals(2, Gdata.imagesProduct.size());
        for (TireImage image : Gdata.imagesProduct) {
            assertEquals("filter", image.getBelongTo());
            assertFalse(image.getImage().isEmpty());
        }
    }

    /** Taps the row; the camera writes a photo into the file it was handed; waits for the row to show it. */
    private void takePhoto(int row) {
        ViewGroup rows = top().findViewById(R.id.rvOilFilter);
        rows.getChildAt(row).performClick();
        idle();
        // The launch recorded in otherPrograms must carry the camera request code, showing that
        // the row tap asked for a photo.
        assertEquals(PhotoHelper.CAMERA_REQUEST, otherPrograms.getFirst().requestCode);
        takePhoto();
        waitFor(() -> ((ImageView) rows.getChildAt(row).findViewById(R.id.ivPhoto)).getDrawable() != null);
    }
}
