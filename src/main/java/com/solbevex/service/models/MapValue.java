/*
 * Read-only bundle of lookup parameters: vehicle, product, service, search text, categories and
 * page. Four constructors each fill a different subset and leave the rest at their field defaults.
 */
package com.solbevex.service.models;

import java.util.ArrayList;
import java.util.List;

public class MapValue {
    private int vehicleId = 0;
    private int productId = 0;
    private String serviceId = "0";
    /**
     * Tri-state: true, false or null. The product constructor and the categories-only constructor
     * set it to null, so callers of isHasGroup must handle null.
     */
    private Boolean hasGroup = false;
    private String searchValue = "";
    private List<String> belongsTo = new ArrayList<>();
    private int page = 0;

    public MapValue(int productId, String searchValue, int page) {
        this.productId = productId;
        this.searchValue = searchValue;
        hasGroup = null;
        this.page = page;
    }

    public MapValue(int vehicleId, String serviceId, String searchValue, List<String> belongsTo,
                    int page) {
        this.vehicleId = vehicleId;
        this.serviceId = serviceId;
        this.searchValue = searchValue;
        hasGroup = true;
        this.belongsTo = belongsTo;
        this.page = page;
    }
    /**
     * The hasVehicle argument is stored as hasGroup. The search value stays empty, the page stays
     * 0 and the categories stay an empty list.
     */
    public MapValue(int vehicleId, String serviceId, boolean hasVehicle) {
        this.vehicleId = vehicleId;
        this.serviceId = serviceId;
        this.hasGroup = hasVehicle;
    }
    public MapValue(int vehicleId, List<String> belongsTo) {
        this.vehicleId = vehicleId;
        this.belongsTo = belongsTo;
        this.hasGroup = null;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public int getProductId() {
        return productId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public Boolean isHasGroup() {
        return hasGroup;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public List<String> getBelongsTo() {
        return belongsTo;
    }

    public int getPage() {
        return page;
    }
}
