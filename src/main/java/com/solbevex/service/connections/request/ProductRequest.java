/*
 * Describes one product line on a bill: its id, quantity and cap, plus extra service prices and,
 * for tires or batteries, per-item details. addOtherService copies prices from the checked
 * sub-services of a Product and collects damaged battery ids, while addProductDetails copies
 * matching tire images and then logs the result. The three prices start at 0.0 and the detail
 * lists at null, so options never set keep those defaults.
 */
package com.solbevex.service.connections.request;

import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.models.DamageBattery;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.SubService;
import com.solbevex.service.models.TireImage;

import java.util.ArrayList;
import java.util.List;

public class ProductRequest {
    private int product_id;
    private Double service_fees = 0.0;
    private Double wheel_alignment = 0.0;
    private Double tire_agglutination = 0.0;
    private int max_quantity;
    private int quantity;
    private List<TireImage> product_details = null;
    private List<String> damaged_batteries = null;

    public ProductRequest (int product_id,int quantity,int max_quantity) {
        this.product_id = product_id;
        this.quantity = quantity;
        this.max_quantity = max_quantity;
    }

    public void addOtherService(Product product) {
        // Each checked sub-service is matched by name against Gdata constants, and fees and
        // installation both write service_fees. When several checked entries set the same price,
        // the last one in the list wins.
        for (SubService subService : product.getSubService()) {
            if ((subService.getName().equals(Gdata.SERVICE_FEES) || subService.getName().equals(Gdata.SERVICE_INSTALLATION)) && subService.isChecked()) {
                service_fees = subService.getPrice();
            } else if (subService.getName().equals(Gdata.SERVICE_DAMAGED) && subService.isChecked()) {
                // The list is recreated on each call, and a battery priced at -1.0 is left out, so
                // prices 5.0, -1.0 and 3.0 keep the first and third ids.
                damaged_batteries = new ArrayList<>();
                for (DamageBattery damageBattery : product.getDamageBatteries()) {
                    if (damageBattery.getPrice() != -1.0)
                        damaged_batteries.add(damageBattery.getId());
                }
            } else if (subService.getName().equals(Gdata.SERVICE_ARM_WEIGHING) && subService.isChecked()) {
                wheel_alignment = subService.getPrice();
            } else if (subService.getName().equals(Gdata.SERVICE_AGGLUTINATION) && subService.isChecked()) {
                tire_agglutination = subService.getPrice();
            }
        }
    }

    public void addProductDetails(Integer productId, List<TireImage> tires, String belongTo) {
        // Replaces any earlier details. A tire is kept when its belongTo equals the given value
        // and it has either no product id or the same one as productId. New TireImage objects are
        // built, so removeImages changes these copies and not the tires passed in.
        product_details = new ArrayList<>();
        for (TireImage tire : tires) {
            if (tire.getBelongTo() != null && tire.getBelongTo().equals(belongTo) && (tire.getProductId() == null || productId.equals(tire.getProductId()))) {
                product_details.add(new TireImage(tire.getAxle(), tire.getImage(), tire.getPosition(), tire.getSerialNumber(), tire.getWarrantyImage(), tire.getIs_double()));
            }
        }

        logging();
    }

    public void logging() {
        if (Gdata.EMULATOR_TEST) {
            // tire_agglutination is printed under the label change_wheel_place.
            Logging.log("- product_id: " + product_id + "\n- service_fees: " + service_fees + "\n- wheel_alignment: " + wheel_alignment + "\n- change_wheel_place: " + tire_agglutination + "\n- quantity: " + quantity + "\n");
            if (damaged_batteries != null)
                for (String battery : damaged_batteries)
                    Logging.log("damageBatteryId : " + battery);

            if (product_details != null) {
                // tires details
                for (TireImage tireImage : product_details) {
                    Logging.log("- Axle: " + tireImage.getAxle() + "\n- SerialNumber: " + tireImage.getSerialNumber() + "\n- Position: " + tireImage.getPosition() + "\n- Image: " + tireImage.getImage().substring(0, 15) + "\n- is_double: " + tireImage.getIs_double() + "\n- WarrantyImage: " + (tireImage.getWarrantyImage() != null ? tireImage.getWarrantyImage().substring(0, 15) : "") + "\n");
                }
            }
        }
    }

    /**
     * Overwrites each detail image, and each warranty image that is present, with a fixed
     * placeholder string. Call this only after addProductDetails, since product_details starts
     * null.
     */
    public void removeImages() {
        for (TireImage tireImage : product_details) {
            tireImage.setImage("Base64Test");
            if (tireImage.getWarrantyImage() != null)
                tireImage.setWarrantyImage("Base64Test");
        }
    }
}
