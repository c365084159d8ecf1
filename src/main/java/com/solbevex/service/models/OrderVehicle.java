/*
 * One vehicle within an order, with its products, status string and bill id. Getters replace a
 * null bill id, vehicle or product list with 0, a new Vehicle or an empty list. getPendingInvoice
 * copies these values into a PendingInvoice, and addSubService updates each product's sub service.
 */
package com.solbevex.service.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderVehicle implements Serializable {

    private Vehicle vehicle ;
    private ArrayList<Product> products ;
    private String status ;
    private Integer bill_id ;

    public int getBillId() {
        if (bill_id != null) {
            return bill_id;
        }else{
            return 0 ;
        }

    }

    public void setOrderStatus(String status) {
        this.status = status;
    }

    /**
     * Sets only the status, leaving vehicle, products and bill id null until set, so the getters
     * return their fallbacks.
     */
    public OrderVehicle(String status) {
        this.status = status;
    }

    public OrderVehicle( Vehicle vehicle, ArrayList<Product> products) {
        this.vehicle = vehicle;
        this.products = products;
    }

    public String getOrderStatus() {
        return status;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * A null list gives a new empty list each time; a stored list is returned itself, so changes
     * to it change this vehicle.
     */
    public ArrayList<Product> getProducts() {
        if (products == null) {
            return new ArrayList<>();
        }
        return products;
    }

    /**
     * Stores the result of each product's addSubService(true) back into that product; with no
     * products the loop does nothing.
     */
    public void addSubService() {
        for (Product product: getProducts()) {
            product.setSubService(product.addSubService(true));
        }
    }

    public void testItem() {
        ArrayList<Product> products = new ArrayList<>();

        products.add(new Product().itemTest1());

        this.products = products ;
    }

    public Vehicle getVehicle() {
        if (vehicle == null) {
            return new Vehicle();
        }else{
            return vehicle;
        }
    }

    /**
     * The invoice gets this vehicle's product list itself rather than a copy whenever products is
     * set.
     */
    public PendingInvoice getPendingInvoice() {
        return new PendingInvoice(getBillId()
                , getOrderStatus()
                ,getVehicle()
                ,getProducts());
    }
}
