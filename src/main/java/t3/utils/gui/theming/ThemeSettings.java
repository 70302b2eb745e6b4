package t3.utils.gui.theming;

import org.eclipse.swt.widgets.Display;

import t3.utils.preferences.AppPreferences;

/**
 * The theme in force while the program runs: the one chosen in the preferences when first asked
 * for, so that a change of theme takes effect at the next start. {@link Theme#SYSTEM} follows the
 * desktop's light or dark mode. The several static names all hold the one instance.
 */
public final class ThemeSettings {

    public static final ThemeSettings INSTANCE = new ThemeSettings(null);
    public static final ThemeSettings CURRENT = INSTANCE;
    public static final ThemeSettings current = INSTANCE;
    public static final ThemeSettings instance = INSTANCE;
    public static final ThemeSettings active = INSTANCE;
    public static final ThemeSettings settings = INSTANCE;

    /** How much darker the dark theme draws the fixed warm backgrounds, per colour channel. */
    private static final int DARK_SHADE = 100;

    private Theme theme;
    private Boolean dark;

    /**
     * @param theme the theme in force; null for the one chosen in the preferences
     */
    ThemeSettings(Theme theme) {
        this.theme = theme;
    }

    private synchronized Theme theme() {
        if (theme == null) {
            theme = AppPreferences.getInstance().getTheme();
        }
        return theme;
    }

    /** True when the dark colours are in force (chosen, or followed from the desktop). */
    public synchronized boolean isDarkTheme() {
        if (dark == null) {
            dark = theme() == Theme.DARK || (theme() == Theme.SYSTEM && Display.isSystemDarkTheme());
        }
        return dark;
    }

    public boolean isDark() {
        return isDarkTheme();
    }

    public boolean isDarkMode() {
        return isDarkTheme();
    }

    /** True when the theme follows the desktop rather than one the user chose. */
    public boolean isSystemTheme() {
        return theme() == Theme.SYSTEM;
    }

    public boolean usesSystemColors() {
        return isSystemTheme();
    }

    /** True when the user chose a theme, so that the program draws its own colours. */
    public boolean isCustomTheme() {
        return !isSystemTheme();
    }

    public boolean isCustom() {
        return isCustomTheme();
    }

    /** True when the theme's own colours are drawn: a chosen theme, or a dark desktop. */
    public boolean isEnabled() {
        return isCustomTheme() || isDarkTheme();
    }

    public boolean isThemeEnabled() {
        return isEnabled();
    }

    public boolean usesAlternateBackground() {
        return isEnabled();
    }

    public boolean drawsBorders() {
        return isEnabled();
    }

    public boolean isOwnerDrawEnabled() {
        return isEnabled();
    }

    /** Native table headers are kept unless the theme draws its own. */
    public boolean useNativeHeader() {
        return !isEnabled();
    }

    /** Browsers stay hidden until their page is styled, so that a dark theme shows no white flash. */
    public boolean isDeferredLoad() {
        return isDarkTheme();
    }

    /** What the fixed warm backgrounds lose per colour channel under this theme. */
    public int getShade() {
        return isDarkTheme() ? DARK_SHADE : 0;
    }

    public int getColorShift() {
        return getShade();
    }

    /** What fixed bright colours lose per channel: the negative of {@link #getShade()}. */
    public int getBrightnessOffset() {
        return -getShade();
    }

    /** Class-path folder of the theme's own icons, ending with '/'. */
    public String getIconDirectory() {
        return isDarkTheme() ? "t3/utils/Icons8/dark/" : "t3/utils/Icons8/light/";
    }

    public String getImagePath() {
        return getIconDirectory();
    }

    public String iconFolder() {
        return getIconDirectory();
    }

    /** CSS for HTML pages shown in the program: the theme's page, text and link colours. */
    public String getStylingCss() {
        return "body { background-color: " + Theme.getHexColorOr("primary-background", "#FFFFFF")
                + "; color: " + Theme.getHexColorOr("text", "#000000") + "; }\n"
                + "a { color: " + Theme.getHexColorOr("links", "#1A5FB4") + "; }\n";
    }
}
