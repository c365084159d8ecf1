/*
 * A tyre photo record, holding the image name and, where known, a local path, serial number,
 * warranty image, position, axle, owning product and a double flag. A record can also hold a
 * nested list of axle records. Different constructors fill different subsets of fields, and
 * getters for path and the double flag supply fallbacks. clearForRequest clears the local-only
 * fields and normalises the serial number before the record is used in a request.
 */
package com.solbevex.service.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TireImage implements Serializable {



    /**
     * The fields default to null or "", and the constructors rely on these starting values.
     */
    private Integer productId = null;
    private String productTitle = null;

    private Integer axle = null ;

    private String path = null ;
    private String warrantyPath = null ;

    /**
     * image and serial_number start as "" rather than null, so the axle-only constructor leaves
     * them empty.
     */
    private String image = "";
    private String position = null;
    private String serial_number = "";
    private String warranty_image = null;
    private String belongTo = "";

    private Boolean is_double = null ;

    /**
     * Starts as an empty list, so getAxles returns a list even when setAxles was never called.
     */
    private List<TireImage> axles = new ArrayList<>();


    /**
     * Sets only the axle; belongTo stays "" and position stays null.
     */
    public TireImage(int axle) {
        this.axle = axle ;
    }

    /**
     * belongTo still has its initial "" here, so this check always sets it to null. An empty
     * serial number also becomes null, while a null one stays null.
     */
    public TireImage(Integer axle, String image, String position, String serial_number, String warranty_image ,Boolean is_double ) {
        this.axle = axle;
        this.image = image;
        this.position = position;
        this.serial_number = serial_number;
        this.warranty_image = warranty_image;
        this.is_double = is_double;
        if(this.belongTo.isEmpty()){
            this.belongTo = null;
        }
        if(this.serial_number != null && this.serial_number.isEmpty()){
            this.serial_number = null;
        }
    }


    public TireImage(String image, String belongTo) {
        this.image = image;
        this.belongTo = belongTo;
    }

    /**
     * Unlike the six-argument constructor, belongTo is kept exactly as passed and an empty serial
     * stays "".
     */
    public TireImage(String serial_number, String image ,  String warranty_image , String belongTo ) { // with serial
        this.image = image;
        this.serial_number = serial_number ;
        this.warranty_image = warranty_image ;
        this.belongTo = belongTo;
    }





    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public Integer getAxle() {
        return axle;
    }

    public void setAxle(Integer axle) {
        this.axle = axle;
    }

    /**
     * Falls back to the image name when no local path is set, for example path null and image
     * "a.jpg" gives "a.jpg".
     */
    public String getPath() {
        if (path == null) {
            return getImage();
        }else {
            return path ;
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getWarrantyPath() {
        return warrantyPath;
    }

    public void setWarrantyPath(String warrantyPath) {
        this.warrantyPath = warrantyPath;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSerialNumber() {
        return serial_number;
    }

    public void setSerialNumber(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getWarrantyImage() {
        return warranty_image;
    }

    public void setWarrantyImage(String warranty_image) {
        this.warranty_image = warranty_image;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    /**
     * A missing value counts as false.
     */
    public Boolean getIs_double() {
        if(is_double != null) {
        return is_double;
        }else {
            return false ;
        }
    }

    public void setIs_double(Boolean is_double) {
        this.is_double = is_double;
    }

    public List<TireImage> getAxles() {
        return axles;
    }

    public void setAxles(List<TireImage> axles) {
        this.axles = axles;
    }

    /**
     * Clears path, warranty path and owner. The serial rule maps "" to null and keeps any other
     * value, so "" and null both become null.
     */
    public void clearForRequest() {
        this.path = null ;
        this.warrantyPath = null ;
        this.belongTo = null ;
        if(this.serial_number == null || this.serial_number.isEmpty()) {
            this.serial_number = null;
        }
    }


}
