package com.solbevex.service.models;

/**
 * What Cart.addToCart did, when it did not refuse with a message id. NOTING is -1, the value
 * the lists treat as a plain validation error.
 */
public enum ProductStatus {
    ADDED(1), REMOVE(2), NOTING(-1);

    private final int value;

    ProductStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
