package com.solbevex.service.models;

/**
 * A product category of the filter grid; its title is the belongs_to value it filters by.
 */
public class Category {
    private final String title;
    private final int name;
    private final int icon;
    private boolean select;

    public Category(String title, int name, int icon) {
        this.title = title;
        this.name = name;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
