package com.solbevex.service.models;

/**
 * An alert from GET alert. type is info, warning, danger, focused or update; blank says the
 * link opens outside the app.
 */
public class AlertNotification {
    private int id;
    private String title;
    private String type;
    private String date_from;
    private String date_to;
    private String link;
    private String blank;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate_from(String date_from) {
        this.date_from = date_from;
    }

    public void setDate_to(String date_to) {
        this.date_to = date_to;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBlank() {
        return blank;
    }

    public void setBlank(String blank) {
        this.blank = blank;
    }
}
