/*
 * Immutable pair of a car model's id and title, both set once in the constructor.
 */
package com.solbevex.service.models;

public class CarModel {
    private final String id;
    private final String title;

    public CarModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
