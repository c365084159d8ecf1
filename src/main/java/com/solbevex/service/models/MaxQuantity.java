/*
 * Per-category unit caps for liters, filters, tires and batteries. An unset cap reads as -1, which
 * means no limit.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Gdata;

import java.io.Serializable;

public class MaxQuantity implements Serializable {
    private Integer num_of_liters;
    private Integer num_of_filters;
    private Integer num_of_tires;
    private Integer num_of_batteries;

    public Integer getNum_of_batteries() {
        return num_of_batteries !=null ? num_of_batteries:-1;
    }

    public Integer getNum_of_filters() {
        return num_of_filters != null ? num_of_filters: -1;
    }

    public Integer getNum_of_liters() {
        return num_of_liters != null ? num_of_liters: -1;
    }

    public Integer getNum_of_tires() {
        return num_of_tires != null ? num_of_tires: -1;
    }

    public void setNum_of_tires(Integer num_of_tires) {
        this.num_of_tires = num_of_tires;
    }

    /**
     * A category outside the four yields 0, which checkQuantity treats the same as a zero cap.
     */
    private Integer getValue(String belongsTo) {
        int value = 0;
        if(belongsTo.equals(Gdata.TYPE_OIL)) value = getNum_of_liters();
        else if(belongsTo.equals(Gdata.TYPE_FILTER)) value = getNum_of_filters();
        else if(belongsTo.equals(Gdata.TYPE_BATTERY)) value = getNum_of_batteries();
        else if(belongsTo.equals(Gdata.TYPE_TIRE)) value = getNum_of_tires();
        return value;
    }

    /**
     * Returns 1 when the quantity exceeds a positive cap, -1 when it is within the cap or there is
     * no cap, and 0 when the cap is 0. Example: a tire cap of 4 gives 1 for a quantity of 5 and -1
     * for 4.
     */
    public int checkQuantity(int quantity,String belongsTo) {
        Integer value = getValue(belongsTo);
        return value > 0 ?  (quantity > value ? 1:-1):value;
    }

}
