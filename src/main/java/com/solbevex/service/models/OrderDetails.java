/*
 * A read model for a single order's detail view, exposing its id, customer, creation date and
 * time, product count, cost and product lines. Null numbers are shown as "0" or "0.0", while the
 * name and product list are returned as stored.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Utils;

import java.util.List;

public class OrderDetails {


    Integer id  , total_product_count ;
    String customer_name , created_at  ;
    Double cost ;

    List<OrderProduct> products ;

    public String getId() {
        if (id != null) {
            return id.toString();
        }else {
            return "0";
        }
    }

    public String getName() {
        return customer_name;
    }

    /**
     * Date and time both come from created_at through Utils.
     */
    public String getDate() {
        return Utils.getDate(created_at);
    }

    public String getTime() {
        return Utils.getTime(created_at);
    }

    public String getProductCount() {
        if (total_product_count != null) {
            return total_product_count.toString();
        }
        return "0";
    }

    public String getTotal() {
        if (cost != null) {
            return cost.toString();
        }else {
            return "0.0";
        }
    }

    /**
     * Returns the stored list, which is null when none was set.
     */
    public List<OrderProduct> getOrderProducts() {
        return products;
    }

}
