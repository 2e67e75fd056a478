package com.tornemex.adr.core.preference;

/**
 * How an article page looks: its background and text colours and its font size, in percent of
 * the page's own size.
 */
public class ADRTemplate {

    public static final ADRTemplate DAY = new ADRTemplate(0xFFFFFFFF, 0xFF222222, 100);

    private final int backgroundColor;
    private final int textColor;
    private final int fontSizePercent;

    public ADRTemplate(int backgroundColor, int textColor, int fontSizePercent) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.fontSizePercent = fontSizePercent;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getFontSizePercent() {
        return fontSizePercent;
    }
}
