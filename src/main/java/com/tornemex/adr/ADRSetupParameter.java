package com.tornemex.adr;

import android.app.Application;

import java.util.Locale;

/**
 * What the reader is set up with. The licence key is kept as given; it is not verified here.
 */
public class ADRSetupParameter {

    /** How much of the reading activity is kept in usage.json beside each document. */
    public enum UsageTrackingMode {
        /** Opening and closing times, pages, articles, bookmarks and last position. */
        FULL,
        /** Only the last position read and the bookmarks. */
        LAST_POSITION,
        /** Nothing is written. */
        DISABLED
    }

    private Application application;
    private boolean savePreference = false;
    private boolean verbose = false;
    private String licenceKey;
    private Locale forcedLocale;
    private UsageTrackingMode usageTrackingMode = UsageTrackingMode.FULL;

    public static ADRSetupParameter getNewSetupParameter() {
        return new ADRSetupParameter();
    }

    /**
     * Throws when the parameter lacks what the reader needs: the application.
     */
    public void checkValidity() {
        if (application == null) {
            throw new IllegalStateException("ADRSetupParameter has no application.");
        }
        if (usageTrackingMode == null) {
            throw new IllegalStateException("ADRSetupParameter has no usage tracking mode.");
        }
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /** Whether the last position read is used when a document is opened again. */
    public boolean isSavePreference() {
        return savePreference;
    }

    public void setSavePreference(boolean savePreference) {
        this.savePreference = savePreference;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public String getLicenceKey() {
        return licenceKey;
    }

    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
    }

    /** The locale the reader's screens use instead of the system one; null by default. */
    public Locale getForcedLocale() {
        return forcedLocale;
    }

    public void setForcedLocale(Locale forcedLocale) {
        this.forcedLocale = forcedLocale;
    }

    public UsageTrackingMode getUsageTrackingMode() {
        return usageTrackingMode;
    }

    public void setUsageTrackingMode(UsageTrackingMode usageTrackingMode) {
        this.usageTrackingMode = usageTrackingMode;
    }

    @Override
    public String toString() {
        return "ADRSetupParameter --> \n"
                + "application = " + (application != null ? application.getClass().getName() : "null") + '\n'
                + "savePreference = " + savePreference + '\n'
                + "verbose = " + verbose + '\n'
                + "licenceKey set = " + (licenceKey != null && !licenceKey.isEmpty()) + '\n'
                + "forcedLocale = " + forcedLocale + '\n'
                + "usageTrackingMode = " + usageTrackingMode + '\n';
    }
}
