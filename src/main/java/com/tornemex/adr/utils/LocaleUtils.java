package com.tornemex.adr.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a forced locale to a context.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * Sets the locale as the default one and on the context's resources, and returns a context
     * whose configuration carries that locale.
     */
    @SuppressWarnings("deprecation")
    public static Context setNewLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Updating the resources in place makes the locale hold for callers that keep the
        // original context, as onConfigurationChanged does.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
