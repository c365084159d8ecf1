/*
 * Holds complaint or error-report data, and each of its three constructors fills a different
 * subset of fields while the rest stay null.
 */
package com.solbevex.service.connections.request;

import com.solbevex.service.helper.Preferences;

public class ComplaintRequest {
    String name;
    String phone;
    String email;
    String title;
    String content;
    String lang;
    String page;
    String exception;
    String vehicle_id;

    public ComplaintRequest(String name, String email, String phone, String title, String content) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.title = title;
        this.content = content;
        // The language is read from the Preferences singleton once, at construction, so a later
        // language change does not update an existing request.
        this.lang = Preferences.getInstance().getLanguage();
    }

    public ComplaintRequest(String email) {
        this.email = email;
        this.lang = Preferences.getInstance().getLanguage();
    }

    /**
     * The page, exception and vehicle form sets no language, unlike the other two.
     */
    public ComplaintRequest(String page, String exception, String vehicle_id) {
        this.page = page;
        this.exception = exception;
        this.vehicle_id = vehicle_id;
    }
}
