package com.tornemex.adr.utils;

import com.tornemex.adr.ADRDesignParameter;

/**
 * Reads the reader's colours from its design parameter.
 */
public final class Customizer {

    private Customizer() {
    }

    /**
     * The third (accent) colour, used for progress indicators. Without a design parameter the
     * default design's colour is returned.
     */
    public static int getThirdColor(ADRDesignParameter designParameter) {
        if (designParameter == null) {
            return ADRDesignParameter.DEFAULT_THIRD_COLOR;
        }
        return designParameter.getThirdColor();
    }
}
