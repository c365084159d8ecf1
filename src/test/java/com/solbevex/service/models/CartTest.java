/*
 * Tests Cart's rules. addToCart returns either a ProductStatus value or the string resource of a
 * refusal, and enforces brand limits per category, quantity limits and which categories may share
 * a cart. A second add of a selected product takes it out. The totals cover prices times
 * quantities, service and installation fees, old batteries and VAT, and MaxQuantity.checkQuantity
 * compares a quantity with a category's limit.
 */
package com.solbevex.service.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.solbevex.service.R;
import com.solbevex.service.helper.Gdata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private static final Gson GSON = new Gson();

    /**
     * Each product costs 10.000; extra is appended inside the JSON object, so it must begin with a
     * comma.
     */
    private static Product product(int id, String belongsTo, String extra) {
        return GSON.fromJson("{id:" + id + ",type:'product',price:'10.000',belongs_to:'" + belongsTo + "'" + extra + "}", Product.class);
    }

    /**
     * An empty JSON object sets no limit field, and the batteries case below shows that, unlike a
     * limit of 0, this still allows a battery.
     */
    private static Cart cart(String brands, String quantities) {
        Cart cart = new Cart();
        cart.setMaxBrands(GSON.fromJson(brands, MaxBrands.class));
        cart.setMaxQuantity(GSON.fromJson(quantities, MaxQuantity.class));
        return cart;
    }

    @Test
    public void addToCartKeepsTheBrandAndQuantityLimitsAndTheCategoriesApart() {
        Cart cart = cart("{oil:1,filter:2}", "{num_of_filters:2,num_of_batteries:0}");
        assertEquals(ProductStatus.ADDED.getValue(), cart.addToCart(product(101, "oil", "")));
        // The oil brand limit of 1 refuses a second oil product.
        assertEquals(R.string.you_cannot_add_more_brand_oil, cart.addToCart(product(102, "oil", "")));
        assertEquals(ProductStatus.ADDED.getValue(), cart.addToCart(product(105, "filter", "")));
        // The filter line, at index 1, is raised to quantity 2, which is the filter limit, so
        // another filter is refused.
        cart.getProducts().get(1).setQuantity(2);
        assertEquals(R.string.you_cannot_add_more_filter, cart.addToCart(product(106, "filter", "")));
        // num_of_batteries 0 means this vehicle may buy no battery at all.
        assertEquals(R.string.this_vehicle_is_not_allowed_to_purchase_battery, cart.addToCart(product(109, "battery", "")));
        // A tyre cannot join a cart that already holds oil, and oil cannot join one that holds a
        // battery.
        assertEquals(R.string.already_oil_with_another, cart.addToCart(product(107, "tire", "")));

        Cart batteries = cart("{}", "{}");
        batteries.addToCart(product(109, "battery", ""));
        assertEquals(R.string.already_battery_with_another, batteries.addToCart(product(101, "oil", "")));
    }

    @Test
    public void aSelectedProductAlreadyInTheCartComesOutAndAnUnselectedOneChangesNothing() {
        Cart cart = cart("{}", "{}");
        Product oil = product(101, "oil", "");
        cart.addToCart(oil);
        // Adding the same unselected product again returns NOTING and leaves the cart as it was.
        assertEquals(ProductStatus.NOTING.getValue(), cart.addToCart(oil));
        oil.setSelect(true);
        // Once the product is marked selected, the same call removes it and the oil count drops
        // back to 0.
        assertEquals(ProductStatus.REMOVE.getValue(), cart.addToCart(oil));
        assertEquals(0, cart.getProducts().size());
        assertEquals(0, cart.getMaxLimit(Gdata.TYPE_OIL));
    }

    @Test
    public void theTotalsCountPricesQuantitiesServicesOldBatteriesAndVat() {
        Cart cart = cart("{}", "{}");
        cart.addToCart(product(101, "oil", ",service_fees:15.0"));
        cart.addToCart(product(105, "filter", ",installation_fees:5.0"));
        cart.getProducts().get(0).setQuantity(3);
        // Worked: oil 10 × 3 plus filter 10 × 1 gives 40.
        assertEquals(40.0, cart.getTotal(), 0.001);
        // otherService adds each line's fee once, not once per unit: 40 + 15 + 5 = 50.
        assertEquals(50.0, (Double) cart.otherService().get("total"), 0.001);

        Cart battery = cart("{}", "{}");
        battery.addToCart(product(109, "battery", ",installation_fees:20.0"));
        Product item = battery.getProducts().get(0);
        item.addDamageBattery(0, new DamageBattery("0", "", -1));
        item.addDamageBattery(0, new DamageBattery("110", "Battery 60Ah", 40));
        // The old battery taken in lowers the total, here to below zero.
        assertEquals(-20.0, (Double) battery.otherService().get("total"), 0.001);

        battery.setVat(0.15);
        // VAT is a fraction of the amount: 100 at 0.15 gives 115, and a VAT of 0 leaves 100.
        assertEquals(115.0, battery.getTotalAfterVat(100), 0.001);
        battery.setVat(0);
        assertEquals(100.0, battery.getTotalAfterVat(100), 0.001);
    }

    @Test
    public void checkQuantityTellsOverTheLimitWithinItAndNotAllowed() {
        MaxQuantity limits = GSON.fromJson("{num_of_tires:4,num_of_batteries:0}", MaxQuantity.class);
        // checkQuantity gives 1 above the limit (5 tyres against 4), -1 within it (4 of 4), 0 when
        // the limit is 0, and -1 for a category that has no limit set.
        assertEquals(1, limits.checkQuantity(5, Gdata.TYPE_TIRE));
        assertEquals(-1, limits.checkQuantity(4, Gdata.TYPE_TIRE));
        assertEquals(0, limits.checkQuantity(1, Gdata.TYPE_BATTERY));
        assertEquals(-1, limits.checkQuantity(99, Gdata.TYPE_OIL));
    }
}
