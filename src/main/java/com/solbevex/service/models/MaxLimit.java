/*
 * Pairs brand caps with quantity caps. Each getter substitutes a new empty instance when its field
 * is null, so changes made to that substitute are not kept.
 */
package com.solbevex.service.models;

import java.io.Serializable;

public class MaxLimit implements Serializable {
    private final MaxBrands maxBrands;
    private final MaxQuantity maxQuantity;

    public MaxLimit(MaxBrands maxBrands, MaxQuantity maxQuantity) {
        this.maxBrands = maxBrands;
        this.maxQuantity = maxQuantity;
    }

    public MaxBrands getMaxBrands() {
        return maxBrands != null ? maxBrands:new MaxBrands();
    }
    public MaxQuantity getMaxQuantity() {
        return maxQuantity != null ? maxQuantity:new MaxQuantity();
    }
}
