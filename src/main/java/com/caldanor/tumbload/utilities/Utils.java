package com.caldanor.tumbload.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings ("pref"/"language") to the app's resources.
 */
public class Utils {

    /**
     * Sets the stored language, for example "es", as the locale of the context's resources.
     * "Default" keeps the phone's language.
     */
    public static void langInit(Context context) {
        String language = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", "Default");
        if (language == null || "Default".equalsIgnoreCase(language)) {
            return;
        }
        applyLocale(context.getResources(), toLocale(language));
    }

    /**
     * Called just before the settings store a new language and restart the app: puts the
     * phone's own locale back, so langInit of the restarted screens starts from it (and a
     * choice of "Default" leaves the phone's language in place).
     */
    public static void reload(Activity activity) {
        Locale phoneLocale = Resources.getSystem().getConfiguration().locale;
        if (phoneLocale == null) {
            return;
        }
        applyLocale(activity.getResources(), phoneLocale);
        Resources appResources = activity.getApplicationContext().getResources();
        if (appResources != activity.getResources()) {
            applyLocale(appResources, phoneLocale);
        }
    }

    private static void applyLocale(Resources resources, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * "es" gives Spanish; "pt_BR", "pt-BR" and "pt-rBR" give Portuguese of Brazil.
     */
    private static Locale toLocale(String language) {
        String[] parts = language.replace("-r", "_").replace('-', '_').split("_");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }
}
