/*
 * Immutable pair of an id and a title, each set once in the constructor and only read afterwards.
 */
package com.solbevex.service.models;

public class Fuel {
    private final String id;
    private final String title;

    public Fuel(String id, String title) {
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
