/*
 * Immutable triple of an int id, a title and a key, each set once in the constructor and only read
 * afterwards.
 */
package com.solbevex.service.models;

public class Select {
    private final int id;
    private final String title;
    private final String key;

    public Select(int id, String title, String key) {
        this.id = id;
        this.title = title;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }
}
