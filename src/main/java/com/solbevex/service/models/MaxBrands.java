/*
 * Per-category caps on how many distinct products a cart may hold, for oil, filter, tire and
 * battery. An unset cap reads as 0.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Gdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MaxBrands implements Serializable {
    private Integer oil;
    private Integer filter;
    private Integer tire;
    private Integer battery;

    public Integer getOil() {
        return oil != null ? oil : 0;
    }

    public Integer getFilter() {
        return filter != null ? filter : 0;
    }

    public Integer getTire() {
        return  tire != null ? tire : 0;
    }

    public Integer getBattery() {
        return battery !=null ? battery:0;
    }

    /**
     * Maps a category name to its cap; a category outside the four returns 0.
     */
    public Integer getValue(String brand) {
        int value = 0;
        if(brand.equals(Gdata.TYPE_OIL)) value = getOil();
        else if(brand.equals(Gdata.TYPE_FILTER)) value = getFilter();
        else if(brand.equals(Gdata.TYPE_BATTERY)) value = getBattery();
        else if(brand.equals(Gdata.TYPE_TIRE)) value = getTire();
        return value;
    }

    /**
     * Returns a new map with all four categories, with unset caps as 0.
     */
    public Map<String, Integer> getValue() {
        Map<String , Integer> map = new HashMap<>();
        map.put(Gdata.TYPE_OIL,getOil());
        map.put(Gdata.TYPE_FILTER,getFilter());
        map.put(Gdata.TYPE_BATTERY,getBattery());
        map.put(Gdata.TYPE_TIRE,getTire());
        return map;
    }
}
