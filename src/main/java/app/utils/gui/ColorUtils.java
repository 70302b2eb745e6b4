package app.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Shared colours: one {@link Color} per RGB value, made on first request and kept for the life of
 * the program (callers never dispose them), plus the few named colours the screens use. Channel
 * values outside 0-255 are clamped, since callers brighten and darken by adding to channels.
 */
public final class ColorUtils {

    private static final Map<RGB, Color> COLORS = new HashMap<>();

    private ColorUtils() {
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }

    /** The shared colour of the RGB value. */
    public static synchronized Color getColor(RGB rgb) {
        return COLORS.computeIfAbsent(new RGB(clamp(rgb.red), clamp(rgb.green), clamp(rgb.blue)), Color::new);
    }

    public static Color getColor(int red, int green, int blue) {
        return getColor(new RGB(clamp(red), clamp(green), clamp(blue)));
    }

    /** The shared colour of a value packed as 0xRRGGBB. */
    public static Color getColor(int rgb) {
        return getColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public static Color rgb(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    public static Color get(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    public static Color fromRgb(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    public static Color color(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    public static Color create(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    private static Color mix(Color color, Color other, float share) {
        return getColor(Math.round(color.getRed() * share + other.getRed() * (1 - share)),
                Math.round(color.getGreen() * share + other.getGreen() * (1 - share)),
                Math.round(color.getBlue() * share + other.getBlue() * (1 - share)));
    }

    /** The colour mixed with white; {@code share} is the colour's own part (0-1). */
    public static Color blend(Color color, float share) {
        return mix(color, getColor(255, 255, 255), share);
    }

    /**
     * The colour faded into the page background; {@code alpha} (0-255) is how much of the colour
     * stays, so 100 gives a pale, disabled-looking copy.
     */
    public static Color fade(Color color, int alpha) {
        return mix(color, getBackground(), alpha / 255f);
    }

    public static Color lighten(Color color, int alpha) {
        return fade(color, alpha);
    }

    public static Color adjust(Color color, int alpha) {
        return fade(color, alpha);
    }

    private static Color system(int id) {
        return Display.getDefault().getSystemColor(id);
    }

    /** Page background of the theme in force. */
    public static Color getBackground() {
        return Theme.getColor("primary-background", system(SWT.COLOR_LIST_BACKGROUND));
    }

    public static Color getBackgroundColor() {
        return getBackground();
    }

    /** Text colour of the theme in force. */
    public static Color getForeground() {
        return Theme.getColor("text", system(SWT.COLOR_LIST_FOREGROUND));
    }

    public static Color getForegroundColor() {
        return getForeground();
    }

    public static Color getSelectionBackground() {
        return system(SWT.COLOR_LIST_SELECTION);
    }

    public static Color getSelectionForeground() {
        return system(SWT.COLOR_LIST_SELECTION_TEXT);
    }

    /** Drop targets light up in the selection colours while something is dragged over them. */
    public static Color getDropBackground() {
        return getSelectionBackground();
    }

    public static Color getDropForeground() {
        return getSelectionForeground();
    }

    /** Background of a field whose input is wrong. */
    public static Color getErrorBackground() {
        return Theme.getColor("error-composite-background", getColor(255, 220, 220));
    }

    /** Background of a search field whose text matches nothing. */
    public static Color noMatchBackground() {
        return getErrorBackground();
    }

    /** Background of found text. */
    public static Color getHighlightBackground() {
        return getColor(255, 240, 120);
    }

    public static Color getHighlightColor() {
        return getHighlightBackground();
    }

    /** Text on {@link #getHighlightBackground()}. */
    public static Color getHighlightForeground() {
        return getColor(0, 0, 0);
    }

    public static Color hintBackground() {
        return Theme.getColor("info-composite-background", system(SWT.COLOR_INFO_BACKGROUND));
    }

    public static Color hintForeground() {
        return Theme.getColor("info-composite-foreground", system(SWT.COLOR_INFO_FOREGROUND));
    }
}
