/*
 * One product line in an order, holding an id, a name and a quantity, with getters that turn a
 * null id or quantity into "0". testOrderProducts returns eight sample lines.
 */
package com.solbevex.service.models;

import java.util.ArrayList;
import java.util.List;

public class OrderProduct {

    Integer id , quantity ;
    String name ;

    /**
     * A no-argument constructor leaves every field null, so getId and getQuantity return "0" and
     * getName returns null.
     */
    public OrderProduct() {
    }

    public String getId() {
        if (id != null) {
            return id.toString();
        }else{
            return "0";
        }
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        if (quantity != null) {
            return quantity.toString();
        }else{
            return "0";
        }
    }

    public OrderProduct(Integer id, String name, Integer quantity) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
    }


    /**
     * Builds eight sample lines with ids 1 to 8 and the same name; their quantities add up to 16.
     * The instance it is called on is not changed.
     */
    public List<OrderProduct> testOrderProducts() {
        List<OrderProduct> productList = new ArrayList<>();

        productList.add(new OrderProduct(1 ,"30 Wزيت بترومين 10" , 2));
        productList.add(new OrderProduct(2 ,"30 Wزيت بترومين 10" , 3));
        productList.add(new OrderProduct(3 ,"30 Wزيت بترومين 10" , 1));
        productList.add(new OrderProduct(4 ,"30 Wزيت بترومين 10" , 1));
        productList.add(new OrderProduct(5 ,"30 Wزيت بترومين 10" , 3));
        productList.add(new OrderProduct(6 ,"30 Wزيت بترومين 10" , 2));
        productList.add(new OrderProduct(7 ,"30 Wزيت بترومين 10" , 2));
        productList.add(new OrderProduct(8 ,"30 Wزيت بترومين 10" , 2));

        return productList;
    }
}
