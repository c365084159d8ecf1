package com.solbevex.service.models;

import java.io.Serializable;

public class SubService implements Serializable {
    private String name ;
    private double price ;
    private double priceOld = 0 ;
    private boolean plus ;

    private boolean isChecked ;

    public SubService(String name, double price, boolean plus, boolean isChecked, double quantity) {
        this.name = name;
        this.price = price;
        this.plus = plus;
        this.isChecked = isChecked;
        // a quantity above 1 gives the unit price, otherwise the price is kept
        if (quantity > 1) {
            // For example, price 40 with quantity 2 gives 20. A value of 1 or less, including 0,
            // keeps the price, so no division by zero occurs.
            this.priceOld = price / quantity ;
        }else{
            this.priceOld = price ;
        }
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceOld() {
        return priceOld;
    }

    public boolean isPlus() {
        return plus;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
