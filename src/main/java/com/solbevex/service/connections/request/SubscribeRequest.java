/*
 * Holds either mobile or qrcode, never both: a non-null qrcode wins and mobile stays null.
 */
package com.solbevex.service.connections.request;

public class SubscribeRequest {
    String mobile, qrcode, cost, fueltype_id;

    public SubscribeRequest(String mobile, String qrcode, String cost, String fueltype_id) {
        if (qrcode == null)
            this.mobile = mobile;
        else
            this.qrcode = qrcode;
        this.cost = cost;
        this.fueltype_id = fueltype_id;
    }
}
