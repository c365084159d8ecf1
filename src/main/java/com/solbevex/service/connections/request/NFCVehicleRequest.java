/*
 * Builds the vehicle and bill request, with one constructor per stage: looking up a vehicle by QR,
 * plate or NFC serial; opening a pending bill with kilometers and products; adding products to the
 * current bill; and finishing it with a delegate code and GPS position. The bill id and
 * coordinates come from static fields on Gdata, so those must be set before the matching
 * constructor runs. Tires, an additional code, and an order or model id are attached afterwards,
 * and isSharedVehicle and isDuplicateCar report whether the additional code or model id was set.
 * Every instance captures the current language when created.
 */
package com.solbevex.service.connections.request;

import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;
import com.solbevex.service.models.TireImage;

import java.util.List;

public class NFCVehicleRequest {
    String qrcode;
    String nfc_serial;
    String plate_number;
    //bill
    List<ProductRequest> products;
    List<TireImage> current_tires;
    String vehicle_id, vehicle_kilometers, status,change_oil_after,kilometers_image;
    String id, location_lat, location_long;
    String delegate_code, bill_id;
    String lang = Preferences.getInstance().getLanguage();
    String additional_code;
    String order_id;
    String model_id;
    String invoice_image;

    public NFCVehicleRequest(String qrcode, ScanType type) {
        // The scanned text goes into exactly one of three fields, and any type other than QR or
        // PLATE is treated as an NFC serial.
        switch (type) {
            case QR:
                this.qrcode = qrcode;
                break;
            case PLATE:
                this.plate_number = qrcode;
                break;
            default:
                this.nfc_serial = qrcode;
        }
    }

    public NFCVehicleRequest(String vehicle_id, String vehicle_kilometers, String change_oil_after, String kilometers_image, List<ProductRequest> products) {
        this.status = "pending";
        this.vehicle_id = vehicle_id;
        this.vehicle_kilometers = vehicle_kilometers;
        this.kilometers_image = kilometers_image;
        // change_oil_after must not be null, and an empty value leaves the field null instead of
        // storing an empty string.
        if (!change_oil_after.isEmpty())
            this.change_oil_after = change_oil_after;
        this.products = products;
    }

    public NFCVehicleRequest(List<ProductRequest> products) {
        this.bill_id = Gdata.bill_id;
        this.products = products;
    }

    public NFCVehicleRequest(String delegate_code, List<ProductRequest> products) {
        this.status = "finished";
        this.id = Gdata.bill_id;
        this.location_lat = String.valueOf(Gdata.gpsLat);
        this.location_long = String.valueOf(Gdata.gpsLong);
        this.delegate_code = delegate_code;
        // An empty product list leaves products null.
        if (!products.isEmpty())
            this.products = products;
    }

    public void addCurrentTire(List<TireImage> current_tires) {
        this.current_tires = current_tires;
    }

    public void logging() {
        // Logs only when Gdata.EMULATOR_TEST is set, and image strings are cut to their first 15
        // characters.
        if (Gdata.EMULATOR_TEST) {
            Logging.log("RequestBody => kilometers_image: " + kilometers_image.substring(0, 15) + "\n- vehicle_id: " + vehicle_id + "\n- status: " + status + "\n- vehicle_kilometers: " + vehicle_kilometers + "\n- change_oil_after: " + change_oil_after + "\n");
            if (products != null)
                for (ProductRequest productRequest : products) {
                    productRequest.logging();
                }
            if (current_tires != null) {
                for (TireImage tireImage : current_tires) {
                    Logging.log("- Axle: " + tireImage.getAxle() + "\n- SerialNumber: " + tireImage.getSerialNumber() + "\n- Position: " + tireImage.getPosition() + "\n- is_double: " + tireImage.getIs_double() + "\n- Image: " + tireImage.getImage().substring(0, 15) + "\n- WarrantyImage: " + (tireImage.getWarrantyImage() != null ? tireImage.getWarrantyImage().substring(0, 15) : "") + "\n");
                }
            }
        }
    }

    public void addAdditionalCode(String delegate_code, String additional_code) {
        this.delegate_code = delegate_code;
        this.additional_code = additional_code;
    }

    public boolean isSharedVehicle() {
        return additional_code != null;
    }

    public boolean isDuplicateCar() {
        return model_id != null;
    }

    public void setOrderId(String order_id){
        this.order_id = order_id;
    }

    public void setModelId(String model_id) {
        this.model_id = model_id;
    }
}
