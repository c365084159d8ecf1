/*
 * An invoice still pending for one vehicle, holding its id, status, cost, vehicle, products, a
 * MaxQuantity object and image names and paths. It is built from OrderVehicle.getPendingInvoice or
 * filled by one of the pendingTest methods. addSubService changes the products list in place.
 */
package com.solbevex.service.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PendingInvoice implements Serializable {

    private String invoice_image_path;
    private String invoice_image;
    /**
     * Created with the object, so getMaxQuantity returns a non-null value unless another value is
     * set from outside this class.
     */
    private MaxQuantity maxQuantity = new MaxQuantity();
    private String kilometers_image_path;
    private String kilometers_image;
    private Vehicle vehicle ;
    private ArrayList<Product> products  ;
    private String order_status ;
    private int id ;
    private double cost ;
    public PendingInvoice() {
    }

    /**
     * Leaves cost at 0.0 and every image field null.
     */
    public PendingInvoice(int id, String order_status,Vehicle vehicle, ArrayList<Product> products) {
        this.id = id;
        this.order_status = order_status;
        this.vehicle = vehicle;
        this.products = products;
    }


    //*****************************   get and set ****************************

    public int getId() {
        return id;
    }

    public double getCost() {
        return cost;
    }

    public String getKilometers_image() {
        return kilometers_image;
    }

    public String getInvoice_image() {
        return invoice_image;
    }



    public String getKilometers_image_path() {
        return kilometers_image_path;
    }

    public String getInvoice_image_path() {
        return invoice_image_path;
    }

    public String getOrderStatus() {
        return order_status;
    }

    public void setOrderStatus(String orderStatus) {
        this.order_status = orderStatus;
    }

    /**
     * A null vehicle gives a new Vehicle on each call, and changes to that object are not stored
     * here.
     */
    public Vehicle getVehicle() {
        if (vehicle == null) {
            return new Vehicle();
        }else{
            return vehicle;
        }
    }


    /**
     * Unlike getVehicle, this returns null when no list was set.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public MaxQuantity getMaxQuantity() {
        return maxQuantity;
    }

    //*****************************   sub service ****************************


    public void addSubService() {
        // Loops over the stored list directly, so products must be set before this is called.
        for (Product product: products) {
            product.setSubService(product.addSubService(true));
        }
    }


    //*****************************   Tests****************************

    public void pendingTest() {

        // Fills sample values: id 106, cost 1360, two products from itemTest1 and a Vehicle filled
        // by vehicleTest.
        this.id = 106;
        this.cost = 1360;
        this.kilometers_image_path ="https://files.example/uploads/services_bills/16715298818621348863a18599bd4d3.jpg";

        this.products = new ArrayList<>();
        this.products.add(new Product().itemTest1());
        this.products.add(new Product().itemTest1());

         this.vehicle = new Vehicle() ;
        this.vehicle.vehicleTest();

    }

    /**
     * Takes id, total and products from the cart. The raw cast needs the cart's product list to be
     * an ArrayList, otherwise a ClassCastException is thrown.
     */
    public void pendingTest(Vehicle vehicle, Cart cart) {
        this.id = cart.getBillId();
        this.cost = cart.getTotal();
        this.kilometers_image_path ="https://files.example/uploads/services_bills/16715298818621348863a18599bd4d3.jpg";
        this.products = (ArrayList) cart.getProducts();
        this.vehicle = vehicle ;
    }
}
