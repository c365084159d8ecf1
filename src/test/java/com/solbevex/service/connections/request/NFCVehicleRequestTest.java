/*
 * Builds NFCVehicleRequest objects from a cart and reads, through Gson's JSON tree, the fields
 * sent for a pending bill and for a finished one. A local helper makes each product with its
 * sub-services. The finished request takes the bill id and GPS position from static Gdata fields,
 * so those must be assigned before it is constructed.
 */
package com.solbevex.service.connections.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.DamageBattery;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.TireImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NFCVehicleRequestTest {

    /**
     * The pending bill: service prices as the server's fields (checked ones only), damaged
     * batteries priced, no change_oil_after when none is due; the finished bill takes the bill id,
     * the location and the tyre details that belong to each product.
     */
    @Test
    public void billRequestsCarryPricesBatteriesAndTyres() {
        // Fee arguments are in the order installation, service fees, alignment, agglutination; oil
        // has only a service fee of 15.
        Product oil = product(101, "oil", null, 15d, null, null);
        Product tyre = product(107, "tire", 20d, null, 40d, 10d);
        // Only the second sub-service is checked; below, alignment keeps its 40 while
        // agglutination's 10 is sent as 0.
        tyre.getSubService().get(1).setChecked(true);
        Product battery = product(109, "battery", 20d, null, null, null);
        // Of the two damaged batteries, only the one priced 40 (id 110) is expected in
        // damaged_batteries; the one priced -1 is left out.
        battery.setDamageBatteries(Arrays.asList(new DamageBattery("110", "Battery 60Ah", 40),
                new DamageBattery("111", "Battery 45Ah", -1)));
        Cart cart = new Cart();
        cart.setProducts(Arrays.asList(oil, tyre, battery));

        // This constructor makes the pending request; change_oil_after is absent because no oil
        // change is due.
        JsonObject pending = json(new NFCVehicleRequest("1", "49600", "", "b64", cart.productRequests()));
        assertEquals("pending", pending.get("status").getAsString());
        assertFalse(pending.has("change_oil_after"));
        JsonArray products = pending.getAsJsonArray("products");
        assertEquals(15, products.get(0).getAsJsonObject().get("service_fees").getAsDouble(), 0);
        JsonObject tyreLine = products.get(1).getAsJsonObject();
        // Tyre line: service_fees is 20, taken from installation since the fee is null; alignment
        // is 40; unchecked agglutination is 0.
        assertEquals("[20.0, 40.0, 0.0]", Arrays.asList(tyreLine.get("service_fees").getAsDouble(),
                tyreLine.get("wheel_alignment").getAsDouble(), tyreLine.get("tire_agglutination").getAsDouble()).toString());
        assertEquals("[\"110\"]", products.get(2).getAsJsonObject().get("damaged_batteries").toString());

        // own carries a serial and is set to product 107, any has no product, other is set to 108,
        // and oilPhoto is of the oil type.
        TireImage own = new TireImage("23/19", "img1", null, Gdata.TYPE_TIRE), any = new TireImage("img2", Gdata.TYPE_TIRE),
                other = new TireImage("img3", Gdata.TYPE_TIRE), oilPhoto = new TireImage("img4", Gdata.TYPE_OIL);
        own.setProductId(107);
        other.setProductId(108);
        // These statics become the finished request's id and location, so they are set before it
        // is built.
        Gdata.bill_id = "502";
        Gdata.gpsLat = 24.5;
        Gdata.gpsLong = 46.5;
        List<TireImage> images = Arrays.asList(own, any, other, oilPhoto);
        JsonObject finished = json(new NFCVehicleRequest("1234", cart.productRequests(images)));
        assertEquals("finished", finished.get("status").getAsString());
        assertEquals("502", finished.get("id").getAsString());
        assertEquals("24.5", finished.get("location_lat").getAsString());
        products = finished.getAsJsonArray("products");
        // The oil line gets only the oil photo. The tyre line gets its own image plus the one with
        // no product. img3, set to product 108, appears in neither.
        assertEquals("[\"img4\"]", images(products.get(0)));
        assertEquals("[\"img1\", \"img2\"]", images(products.get(1)));
        assertEquals("23/19", products.get(1).getAsJsonObject().getAsJsonArray("product_details")
                .get(0).getAsJsonObject().get("serial_number").getAsString());
        // With an empty image list the request has no products field at all.
        assertFalse(json(new NFCVehicleRequest("1234", new ArrayList<>())).has("products"));
    }

    /**
     * Makes a cart product priced 10.000 with the given fees, after addProduct(1), and gives it
     * the sub-services from addSubService(false) so the test can check one by one.
     */
    private static Product product(int id, String belongsTo, Double installation, Double fees, Double alignment, Double agglutination) {
        Product product = new Product(id, 1, 4, "", null, null, "10.000", Gdata.CART_PRODUCT, belongsTo, "",
                installation, fees, alignment, agglutination).addProduct(1);
        product.setSubService(product.addSubService(false));
        return product;
    }

    /**
     * Sorts a line's image names, so the assertion does not depend on the order in which the
     * request lists them.
     */
    private static String images(Object line) {
        List<String> images = new ArrayList<>();
        ((JsonObject) line).getAsJsonArray("product_details").forEach(d -> images.add("\"" + d.getAsJsonObject().get("image").getAsString() + "\""));
        Collections.sort(images);
        return images.toString();
    }

    private static JsonObject json(NFCVehicleRequest request) {
        // The tree form lets the test read fields by their serialized names.
        return new Gson().toJsonTree(request).getAsJsonObject();
    }
}
