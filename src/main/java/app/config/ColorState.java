/*
 * Holds five shared dialog colours in static fields. Each starts black and keeps that value until
 * setConfig runs.
 */
package app.config;

import android.graphics.Color;

/**
 * Colours of the app's dialogs, set by the screen that opens first.
 */
public class ColorState {
    public static int titleColor = Color.BLACK;
    public static int messageColor = Color.BLACK;
    public static int positiveColor = Color.BLACK;
    public static int negativeColor = Color.BLACK;
    public static int neutralColor = Color.BLACK;

    /**
     * Overwrites all five colours at once, and a later call replaces the earlier values.
     */
    public static void setConfig(int title, int message, int positive, int negative, int neutral) {
        titleColor = title;
        messageColor = message;
        positiveColor = positive;
        negativeColor = negative;
        neutralColor = neutral;
    }
}
