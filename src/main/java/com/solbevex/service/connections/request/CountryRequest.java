/*
 * Holds a secret key and a fixed app type, while ip_address stays null here.
 */
package com.solbevex.service.connections.request;

public class CountryRequest {
    String secret_key;
    String app_type = "serviceapp";
    String ip_address;

    public CountryRequest(String secret_key) {
        this.secret_key = secret_key;
    }
}
