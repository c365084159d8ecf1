/*
 * Applies a font scale of 1 and the language saved in Preferences to the base context's resources,
 * and makes that locale the JVM default and, on Android N and later, the default LocaleList. All
 * the work runs once in the constructor and changes the base context's Configuration in place.
 */
package com.solbevex.service.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
        wrap(base);
    }

    private void wrap(Context context){ // reset the font scale to normal and apply the saved language
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        // setLocale reads the configuration from the same Resources and pushes it through
        // updateConfiguration, which carries this font scale along.
        configuration.fontScale = 1;

        Locale locale = setLocale(context, Preferences.getInstance().getLanguage());
        // setLocale has already called updateConfiguration. On N and above, the locale list is only
        // set on the configuration object here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }else{
            configuration.locale = locale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
    }

    private Locale setLocale(Context context, String lang){
        // new Locale expects a bare language code, while the JVM default is parsed with
        // forLanguageTag; for example "en-US" becomes language "en-us" here but the tag en-US in
        // the default.
        Locale locale = new Locale(lang);
        Locale.setDefault(Locale.forLanguageTag(lang));
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        // Sets left-to-right or right-to-left on the configuration object from the locale's script
        // direction.
        conf.setLayoutDirection(locale);

        return locale;
    }
}
