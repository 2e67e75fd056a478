package com.tornemex.adr;

/**
 * The reader's colours. The third colour is the accent used for progress indicators.
 */
public class ADRDesignParameter {

    public static final int DEFAULT_THIRD_COLOR = 0xFF1E88E5;

    private int thirdColor = DEFAULT_THIRD_COLOR;

    public int getThirdColor() {
        return thirdColor;
    }
}
