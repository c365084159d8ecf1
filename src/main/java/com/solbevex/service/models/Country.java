/*
 * Country choice with Arabic and English titles, a flag icon URL, a country code, a base URL and a
 * selection flag. getTitle picks the title by the stored app language.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Preferences;

import java.util.ArrayList;

public class Country  {
    String title_ar;
    String title_en;
    String icon;
    String base_url;
    String country_code;
    boolean select;

    public Country() {
    }

    public Country(String title_ar, String title_en, String icon, String country_code) {
        this.title_ar = title_ar;
        this.title_en = title_en;
        this.icon = icon;
        this.country_code = country_code;
    }

    /**
     * Any language other than "ar" gets the English title.
     */
    public String getTitle() {
        return Preferences.getInstance().getLanguage().equals("ar") ? title_ar : title_en;
    }

    public String getIcon() {
        return icon;
    }

    public void setBaseUrl(String base_url) {
        this.base_url = base_url;
    }

    public String getBaseUrl() {
        return base_url;
    }

    public String getCountryCode() {
        return country_code;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
    /**
     * Builds a fresh list of two fixed entries, codes SA and EG, both pointing at the same service
     * base URL. It ignores the instance it is called on.
     */
    public ArrayList<Country> qcUrls(){
        ArrayList<Country> urls =  new ArrayList<>();
        Country country = new Country("السعودية","KSA","https://app-qc.vendor.example/back/flags/sa-flag.png","SA");
        country.setBaseUrl("https://service-app-qc.vendor.example/services_api/");
        Country country2 = new Country("مصر","Egypt","https://app-qc.vendor.example/back/flags/eg-flag.png","EG");
        country2.setBaseUrl("https://service-app-qc.vendor.example/services_api/");
        urls.add(country);
        urls.add(country2);
        return urls;
    }
}
