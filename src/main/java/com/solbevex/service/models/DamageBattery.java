package com.solbevex.service.models;

import java.io.Serializable;

/**
 * An old battery taken in exchange. Id "0" with price -1 is an empty slot; action 2 asks the
 * cart to remove the slot.
 */
public class DamageBattery implements Serializable {
    private final String id;
    private final String title;
    private final double price;
    private int action;

    public DamageBattery(String id, String title, double price) {
        this.id = id;
        this.title = title;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
