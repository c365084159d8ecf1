/*
 * Holds one vehicle record as a Serializable bean of plain fields with getters and setters, so
 * instances can be passed whole between components. Most accessors return fields unchanged, but
 * several absorb null: the three boxed distances pass through Utils.doubleNotNull, the two lists
 * come back as new empty lists, and the two Boolean flags fall back to opposite defaults. Two
 * methods, vehicleTest and addSelectedProducts, fill fields with fixed literal values instead of
 * taking input, and each overwrites earlier state when called.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Vehicle implements Serializable {

    private String vehicle_image;
    /**
     * Starts at 0, so a Vehicle that has not been given an id still has a defined int value.
     */
    private int id = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }



    public String getVehicle_image() {
        return vehicle_image;
    }

    public void setVehicle_image(String vehicle_image) {
        this.vehicle_image = vehicle_image;
    }

    private String car_brand;

    private String car_model;

    private int car_year;

    private String plate_image;

    private String car_plate_letters_ar;

    private String car_plate_letters_en;

    private String car_plate_numbers_ar;

    private String car_plate_numbers_en;

    private String structure_no;

    private String car_type;

    private String type;

    private int trusted;

    private String qrcode;

    private double max_limit;

    private double balance;

    private boolean delegate_code;

    private boolean has_group;


    public String getCar_brand() {
        return car_brand;
    }

    public void setCar_brand(String car_brand) {
        this.car_brand = car_brand;
    }

    public String getCar_model() {
        return car_model;
    }

    public void setCar_model(String car_model) {
        this.car_model = car_model;
    }

    public int getCar_year() {
        return car_year;
    }

    public void setCar_year(int car_year) {
        this.car_year = car_year;
    }

    public String getPlate_image() {
        return plate_image;
    }

    public void setPlate_image(String plate_image) {
        this.plate_image = plate_image;
    }

    public String getCar_plate_letters_ar() {
        return car_plate_letters_ar;
    }

    public void setCar_plate_letters_ar(String car_plate_letters_ar) {
        this.car_plate_letters_ar = car_plate_letters_ar;
    }

    public String getCar_plate_letters_en() {
        return car_plate_letters_en;
    }

    public void setCar_plate_letters_en(String car_plate_letters_en) {
        this.car_plate_letters_en = car_plate_letters_en;
    }

    public String getCar_plate_numbers_ar() {
        return car_plate_numbers_ar;
    }

    public void setCar_plate_numbers_ar(String car_plate_numbers_ar) {
        this.car_plate_numbers_ar = car_plate_numbers_ar;
    }

    public String getCar_plate_numbers_en() {
        return car_plate_numbers_en;
    }

    public void setCar_plate_numbers_en(String car_plate_numbers_en) {
        this.car_plate_numbers_en = car_plate_numbers_en;
    }

    public String getStructure_no() {
        return structure_no;
    }

    public void setStructure_no(String structure_no) {
        this.structure_no = structure_no;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTrusted() {
        return trusted;
    }

    public void setTrusted(int trusted) {
        this.trusted = trusted;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public double getMax_limit() {
        return max_limit;
    }

    public void setMax_limit(double max_limit) {
        this.max_limit = max_limit;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public boolean isDelegate_code() {
        return delegate_code;
    }

    public void setDelegate_code(boolean delegate_code) {
        this.delegate_code = delegate_code;
    }

    /**
     * Nothing in this class assigns has_group, so a freshly constructed Vehicle reports false
     * unless the field is restored some other way, such as by deserialization.
     */
    public boolean isHasGroup() {
        return has_group;
    }

    /**
     * Boxed Double rather than double so that an absent value can be held as null; the getters
     * below return primitives.
     */
    private Double odometer, oil_expiry_after_kilo, allow_to_change_before_km;

    public double getOdometer() {
        // Passes the possibly null box to Utils.doubleNotNull instead of unboxing it here, where a
        // null odometer would throw a NullPointerException.
        return Utils.doubleNotNull(odometer);
    }

    public void setOdometer(Double odometer) {
        this.odometer = odometer;
    }

    public double getOil_expiry_after_kilo() {
        return Utils.doubleNotNull(this.oil_expiry_after_kilo);
    }

    public void setOil_expiry_after_kilo(Double oil_expiry_after_kilo) {
        this.oil_expiry_after_kilo = oil_expiry_after_kilo;
    }

    public double getAllow_to_change_before_km() {
        return Utils.doubleNotNull(this.allow_to_change_before_km);
    }

    public void setAllow_to_change_before_km(Double allow_to_change_before_km) {
        this.allow_to_change_before_km = allow_to_change_before_km;
    }

    private Boolean is_shared_vehicle;

    public void setSharedVehicle(Boolean is_shared_vehicle) {
        this.is_shared_vehicle = is_shared_vehicle;
    }

    public boolean isSharedVehicle() {
        // A null flag counts as not shared: null gives false, TRUE gives true and FALSE gives
        // false.
        return is_shared_vehicle != null && is_shared_vehicle;
    }

    private ArrayList<TireImage> tires_positions;

    private Boolean has_tires_images;

    public boolean isHas_tires_images() {
        // The opposite default from isSharedVehicle: a null flag counts as having tire images, so
        // only an explicit FALSE returns false.
        return has_tires_images == null || has_tires_images;
    }

    public void setHas_tires_images(Boolean has_tires_images) {
        this.has_tires_images = has_tires_images;
    }

    public ArrayList<TireImage> getTires_images() {
        // On null this returns a new empty list that is not stored, so items added to it are lost
        // and later calls return another empty list. Once a list has been set, the stored list
        // itself is returned and changes to it affect this Vehicle.
        return tires_positions == null ? new ArrayList<>() : tires_positions;
    }

    public void setTires_images(ArrayList<TireImage> tires_positions) {
        // Writes the same field that getTires_images reads, even though the field is named
        // tires_positions.
        this.tires_positions = tires_positions;
    }


    /**
     * Overwrites id, images, brand, model, year, plate text, type, trusted, qrcode, max_limit,
     * odometer, oil_expiry_after_kilo and balance with fixed literals. It leaves structure_no,
     * delegate_code, has_group, allow_to_change_before_km, the shared and tire-image flags and
     * both lists as they were, so values already in those fields remain.
     */
    public void vehicleTest(){
        id=9469;
        vehicle_image = "https://cdn.example/uploads/app_cars/";
        car_type = "Private";
        car_brand = "Aptera";
        car_model = "2e";
        // The year is set to 0, so anything reading getCar_year gets 0 after this call.
        car_year = 0;
        plate_image = "https://cdn.example/uploads/car_types/";
        car_plate_letters_ar  = "ه ه ه";
        car_plate_letters_en  = "H H H";
        car_plate_numbers_ar = "٩ ٩ ٩ ٩";
        car_plate_numbers_en = "9 9 9 9";
        trusted = 0;
         type = "basic";
        qrcode = "hhh999";
        max_limit = 600.0;
        odometer = 150003d;
        oil_expiry_after_kilo = 138835d;
        balance = 120531.0;
    }

    private ArrayList<Product> selected_products;

    public void addSelectedProducts(){
        // Replaces any existing list instead of appending to it, so two calls still leave exactly
        // two products and earlier selections are discarded.
        selected_products = new ArrayList<>();
        selected_products.add(
                new Product(877,1,0,"65/195 220 80",null,"https://cdn.example/uploads/services_products/r7J5idEBtlIcSc4k9sGmWXXsP0DX2v4yCVdqZANp.jpg","605.000","service","tire",null,10d,null,10d,10d)
        );
        selected_products.add(
                new Product(886,1,0,"tire bro en",null,"https://cdn.example/uploads/services_products/M3sC4A6df5KW0rZ04uf9hy05YgOJlsmH0sST9yr5.png","100.000","service","tire",null,10d,null,10d,10d)
        );
    }

    public ArrayList<Product> getSelected_products() {
        // As with getTires_images, the empty list returned on null is not stored, so items added
        // to it before addSelectedProducts runs are lost.
        return selected_products == null ? new ArrayList<>() : selected_products;
    }
}
