package com.tornemex.adr.core.preference;

import android.content.Context;

import java.util.Locale;
import java.util.Observable;

/**
 * The reading preferences: the current template. Observers (the article fragments) are told
 * when it changes, and restyle their page with the script this class makes from it.
 */
public class ADRPreferencesManager extends Observable {

    // Id of the style element the script adds to the page and updates afterwards.
    private static final String STYLE_ID = "adr-preferences";

    private ADRTemplate currentTemplate = ADRTemplate.DAY;

    public synchronized ADRTemplate getCurrentTemplate() {
        return currentTemplate;
    }

    /** Sets the template and tells the observers. */
    public void setCurrentTemplate(ADRTemplate template) {
        synchronized (this) {
            currentTemplate = template;
        }
        setChanged();
        notifyObservers(template);
    }

    /**
     * A script that restyles the page from the current template (background, text colour, font
     * size) and evaluates to "applied".
     */
    public String getJavascriptPreferences(Context context) {
        return "(function(){" + styleStatements() + "return 'applied';})();";
    }

    /**
     * The same restyling for Android 4.4 and below, where it also runs through loadUrl; it
     * evaluates to undefined, as a javascript: URL with a value would replace the page.
     */
    public String getJavascriptPreferencesAndroid4_4(Context context) {
        return "(function(){" + styleStatements() + "})();void(0);";
    }

    private String styleStatements() {
        ADRTemplate template = getCurrentTemplate();
        String css = "html,body{background-color:" + cssColor(template.getBackgroundColor()) + " !important;"
                + "color:" + cssColor(template.getTextColor()) + " !important;"
                + "font-size:" + template.getFontSizePercent() + "% !important;}"
                + "body *{color:inherit !important;background-color:transparent !important;}";
        return "var s=document.getElementById('" + STYLE_ID + "');"
                + "if(!s){s=document.createElement('style');s.id='" + STYLE_ID + "';"
                + "(document.head||document.documentElement).appendChild(s);}"
                + "s.textContent='" + css + "';";
    }

    private static String cssColor(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    public static class Singleton {
        private static ADRPreferencesManager instance;

        public static synchronized ADRPreferencesManager get() {
            if (instance == null) {
                instance = new ADRPreferencesManager();
            }
            return instance;
        }
    }
}
