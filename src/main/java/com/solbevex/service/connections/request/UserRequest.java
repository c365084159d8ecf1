/*
 * Holds user data in three forms: a login with username, password, a fixed type and app type, plus
 * version, language and push token from Preferences; a password change with language; and a push
 * token alone.
 */
package com.solbevex.service.connections.request;

import com.solbevex.service.helper.Preferences;

public class UserRequest {
    String username, mobile, email, password, lang, type, app_version, push_token, app_type;

    public UserRequest(String username, String password) {
        this.username = username;
        this.password = password;
        this.type = "16";
        this.app_version = Preferences.getInstance().getVersionName();
        this.lang = Preferences.getInstance().getLanguage();
        this.app_type = "Android";
        this.push_token = Preferences.getInstance().getFCMToken();
    }

    /**
     * The old password goes in the same password field that a login uses.
     */
    public UserRequest(String old_password) {
        this.password = old_password;
        this.lang = Preferences.getInstance().getLanguage();
    }

    /**
     * The boolean only separates this signature from the old-password one and is not stored.
     */
    public UserRequest(String firebaseToken, boolean flag) {
        this.push_token = firebaseToken;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
