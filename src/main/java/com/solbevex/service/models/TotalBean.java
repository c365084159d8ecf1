/*
 * Holds a total cost, a VAT value and a VAT flag as primitives with getters only, so fields that
 * are never set read as 0 or false.
 */
package com.solbevex.service.models;

public class TotalBean {

    private double total_cost;
    private double vat;
    private boolean use_vat;

    public double getTotal_cost() {
        return total_cost;
    }

    public double getVat() {
        return vat;
    }

    public boolean isUse_vat() {
        return use_vat;
    }
}
