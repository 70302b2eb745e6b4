package t3.utils.gui.theming;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colour themes the user can pick, each with its named colours ("primary-background", "text",
 * "links"...). The static lookups answer from the theme in force ({@link ThemeSettings#INSTANCE}):
 * a name the theme lacks gives the caller's fallback.
 */
public enum Theme {
    /** Follows the operating system: light or dark as the desktop is. */
    SYSTEM("System"),
    LIGHT("Light"),
    DARK("Dark");

    private static final Map<String, RGB> LIGHT_COLORS = new HashMap<>();
    private static final Map<String, RGB> DARK_COLORS = new HashMap<>();
    private static final Map<RGB, Color> COLORS = new HashMap<>();

    static {
        light("primary-background", 0xFFFFFF);
        light("secondary-background", 0xF7F7F7);
        light("tertiary-background", 0xF0F0F0);
        light("alternate-background", 0xF2F5FA);
        light("text", 0x000000);
        light("text-alternate", 0x5F6368);
        light("text-placeholder", 0x9AA0A6);
        light("links", 0x1A5FB4);
        light("smooth-border", 0xC8C8C8);
        light("colored-notification-composite-text", 0x1E1E1E);
        light("warning-composite-foreground", 0x5C4400);
        light("warning-composite-background", 0xFFF4CE);
        light("info-composite-foreground", 0x0B3D73);
        light("info-composite-background", 0xDDE7F6);
        light("error-composite-foreground", 0x7A1414);
        light("error-composite-background", 0xFDE2E2);
        light("error-diagnostic-composite-background", 0xFDECEC);
        light("error-diagnostic-button-background", 0xF6D3D3);
        light("registration-content-background", 0xFFFFFF);
        light("vqb-group-header-background", 0xE8EDF5);
        light("tab-non-selection-hover-background", 0xE6E6E6);
        light("stale-source-border", 0xE0A030);
        light("stale-source-background", 0xFFF6E0);
        light("requires-restart-foreground", 0x7A4A00);
        light("requires-restart-background", 0xFFF1D6);
        light("quickstart-background", 0xF4F8FC);
        light("progress-tracker-ok", 0x2E8B3D);
        light("progress-tracker-in-progress", 0x1A5FB4);
        light("progress-tracker-failed", 0xC62828);
        light("out-of-date-background", 0xFFF0F0);
        light("license-text-disabled", 0x9AA0A6);
        light("invalid-target-background", 0xFFE0E0);
        light("dcs-match-field-text", 0x2E7D32);
        light("dcs-field-excluded-background", 0xEEEEEE);

        dark("primary-background", 0x2B2B2B);
        dark("secondary-background", 0x323232);
        dark("tertiary-background", 0x3A3A3A);
        dark("alternate-background", 0x333840);
        dark("text", 0xE6E6E6);
        dark("text-alternate", 0xB0B0B0);
        dark("text-placeholder", 0x808080);
        dark("links", 0x79A8F2);
        dark("smooth-border", 0x4A4A4A);
        dark("colored-notification-composite-text", 0xF0F0F0);
        dark("warning-composite-foreground", 0xFFE08A);
        dark("warning-composite-background", 0x4A3F1E);
        dark("info-composite-foreground", 0xBFD7F5);
        dark("info-composite-background", 0x26374D);
        dark("error-composite-foreground", 0xFFB4B4);
        dark("error-composite-background", 0x4D2424);
        dark("error-diagnostic-composite-background", 0x452828);
        dark("error-diagnostic-button-background", 0x5A3030);
        dark("registration-content-background", 0x2B2B2B);
        dark("vqb-group-header-background", 0x353B45);
        dark("tab-non-selection-hover-background", 0x404040);
        dark("stale-source-border", 0xB07820);
        dark("stale-source-background", 0x3F3623);
        dark("requires-restart-foreground", 0xFFD28A);
        dark("requires-restart-background", 0x45391F);
        dark("quickstart-background", 0x2F343A);
        dark("progress-tracker-ok", 0x6CC07A);
        dark("progress-tracker-in-progress", 0x79A8F2);
        dark("progress-tracker-failed", 0xF07070);
        dark("out-of-date-background", 0x472B2B);
        dark("license-text-disabled", 0x808080);
        dark("invalid-target-background", 0x5A2A2A);
        dark("dcs-match-field-text", 0x81C784);
        dark("dcs-field-excluded-background", 0x3A3A3A);
    }

    private final String name;

    Theme(String name) {
        this.name = name;
    }

    /** The name shown in the preferences. */
    public String getName() {
        return name;
    }

    private static void light(String key, int rgb) {
        LIGHT_COLORS.put(key, toRgb(rgb));
    }

    private static void dark(String key, int rgb) {
        DARK_COLORS.put(key, toRgb(rgb));
    }

    private static RGB toRgb(int rgb) {
        return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    /** The RGB of the named colour in the theme in force, or null when the theme lacks it. */
    public static RGB getRgb(String key) {
        return (ThemeSettings.INSTANCE.isDarkTheme() ? DARK_COLORS : LIGHT_COLORS).get(key);
    }

    private static synchronized Color toColor(RGB rgb) {
        return COLORS.computeIfAbsent(rgb, Color::new);
    }

    /** The named colour of the theme in force, or null when the theme lacks it. */
    public static Color getColor(String key) {
        RGB rgb = getRgb(key);
        return rgb == null ? null : toColor(rgb);
    }

    /** The named colour of the theme in force, or the fallback when the theme lacks it. */
    public static Color getColor(String key, Color fallback) {
        Color color = getColor(key);
        return color == null ? fallback : color;
    }

    /** The named colour of the theme in force, or the fallback RGB when the theme lacks it. */
    public static Color getColor(String key, RGB fallback) {
        RGB rgb = getRgb(key);
        return toColor(rgb == null ? fallback : rgb);
    }

    public static Color color(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color color(String key, RGB fallback) {
        return getColor(key, fallback);
    }

    public static Color get(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color colorOf(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color colorFor(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color colorOrDefault(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color getColorOrDefault(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color getValue(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color colorOf(String key) {
        return getColor(key);
    }

    public static Color namedColor(String key) {
        return getColor(key);
    }

    public static Color getThemeColor(String key) {
        return getColor(key);
    }

    /** The named colour as "#RRGGBB", or null when the theme lacks it. */
    public static String getHexColor(String key) {
        RGB rgb = getRgb(key);
        return rgb == null ? null : String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue);
    }

    /** The named colour as "#RRGGBB", or the fallback when the theme lacks it. */
    public static String getHexColorOr(String key, String fallback) {
        String hex = getHexColor(key);
        return hex == null ? fallback : hex;
    }
}
