/*
 * Generic envelope Gson fills from each UserService reply: a success flag, a message, a payload of
 * type T, and limit and vehicle-selection fields. Fields match JSON keys by name and stay null
 * when a key is absent, so the hand-written accessors turn missing flags into false and a missing
 * model list into an empty list.
 */
package com.solbevex.service.connections;

import com.solbevex.service.models.CarModel;
import com.solbevex.service.models.MaxBrands;
import com.solbevex.service.models.MaxQuantity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

class DataResponse<T> {
    @Getter
    private boolean success;
    @Getter
    private String message;
    @Getter
    private T data;
    @Getter
    private Integer max_tire_brands;
    private MaxBrands brands_limit;
    @Getter
    private MaxQuantity max_quantity;
    private Boolean is_shared_vehicle;
    private Boolean is_multi_models;
    private List<CarModel> models;

    public MaxBrands getMaxBrands() {
        return brands_limit;
    }

    public Boolean isSharedVehicle() {
        return is_shared_vehicle != null ? is_shared_vehicle : false;
    }
    public Boolean isMultiModels() {
        return is_multi_models != null ? is_multi_models : false;
    }

    public List<CarModel> getCarModels() {
        return models == null ? new ArrayList<>() : models;
    }
}
