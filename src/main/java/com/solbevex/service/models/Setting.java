/*
 * Seven text values with getters only. No constructor or setter here assigns them, so an instance
 * made with new returns null from every getter. lat and lng stay strings and are never parsed.
 */
package com.solbevex.service.models;

public class Setting {
    private String title;
    private String about_us;
    private String address;
    private String email;
    private String phone;
    private String lat;
    private String lng;

    public String getTitle() {
        return title;
    }

    public String getAbout_us() {
        return about_us;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
