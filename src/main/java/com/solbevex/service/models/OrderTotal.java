/*
 * One labelled price row, made of an id, a name key and a price kept as text, as produced by
 * Order.totals. testTotal returns five fixed rows that use the same ids and names as Order.totals.
 */
package com.solbevex.service.models;

import java.util.ArrayList;
import java.util.List;

public class OrderTotal {
    private Integer id;
    private String name ;
    /**
     * The price is stored as a string, so Order.totals passes Double values as text such as
     * "100.0".
     */
    private String price ;



    public OrderTotal() {
    }

    public OrderTotal(Integer id, String name, String price) {
        this.id = id;
        this.name = name;
        this.price = price;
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

    public String getPrice() {
        return price;
    }

    /**
     * Returns all five rows, ids 1 to 5, in the same order Order.totals uses.
     */
    public List<OrderTotal> testTotal() {
        List<OrderTotal> list = new ArrayList<>();
        list.add(new OrderTotal(1,"service_fees" , "100.0"));
        list.add(new OrderTotal(2,"delivery_charge" , "100.0"));
        list.add(new OrderTotal(3,"total_before_vat" , "500.0"));
        list.add(new OrderTotal(4,"discount_value" , "100.0"));
        list.add(new OrderTotal(5,"vat" , "75.0"));

        return list;
    }

}
