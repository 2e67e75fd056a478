package com.tornemex.adr.utils;

import android.util.Log;

/**
 * The reader's logger, over android.util.Log. Errors are always written; info lines only when
 * the setup asked for a verbose reader.
 */
public final class APRLogger {

    private static volatile boolean verbose = false;

    private APRLogger() {
    }

    public static void setVerbose(boolean isVerbose) {
        verbose = isVerbose;
    }

    public static void i(String tag, String message) {
        if (verbose) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
