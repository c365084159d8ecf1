/*
 * Holds one bill's data (id, washing type, cost, kilometers image path, vehicle, VAT and products)
 * and derives two things from the products: a flat list of image URLs and a refresh of each
 * product's sub-services.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Gdata;

import java.io.Serializable;
import java.util.ArrayList;

public class Bill implements Serializable
{
    private int id;
    private String washing_type;
    private double cost;
    private String kilometers_image_path;
    private Vehicle vehicle;
    private Double vat_percent;
    private ArrayList<Product> products;

    public int getId() {
        return id;
    }

    public String getWashing_type() {
        return washing_type;
    }

    public double getCost() {
        return cost;
    }

    public String getKilometers_image_path() {
        return kilometers_image_path;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * A missing VAT reads as 0.0, so callers never unbox null.
     */
    public Double getVat() {
        return vat_percent == null ? 0.0 :vat_percent;
    }

    /**
     * Walks each product's details in order. A warranty image goes in right after its detail
     * image, but only for battery products and only when that detail has a main image.
     */
    public ArrayList<String> getImages() {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (Product product:products){    
            for (TireImage image: product.getProduct_details()){
                if (image.getImage() != null) {
                    imageUrls.add(image.getImage());
                    if(image.getWarrantyImage() != null && product.getBelongs_to().equals(Gdata.TYPE_BATTERY))
                        imageUrls.add(image.getWarrantyImage());
                }
            }
        }
        return imageUrls;
    }

    public void addSubService() {
        for (Product product:products) product.setSubService(product.addSubService(true));
    }
}
