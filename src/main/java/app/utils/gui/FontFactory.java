package app.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out the font of each {@link FontKey}: the system font (the text font for code) at the
 * key's size and style. A font is made on first request and shared; {@link #resetFonts()} drops
 * them all and the fonts chosen with {@link #setFont}, when the preferences go back to defaults.
 */
public final class FontFactory {

    private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);
    private static final Map<FontKey, FontData> CHOSEN = new EnumMap<>(FontKey.class);

    private FontFactory() {
    }

    /** The shared font of the key. */
    public static synchronized Font getFont(FontKey key, Display display) {
        Font font = FONTS.get(key);
        if (font == null || font.isDisposed()) {
            font = new Font(display, describe(key, display));
            FONTS.put(key, font);
        }
        return font;
    }

    public static Font get(FontKey key, Display display) {
        return getFont(key, display);
    }

    public static Font create(FontKey key, Display display) {
        return getFont(key, display);
    }

    /** Uses the given font for the key from now on (the editor font the user picked). */
    public static synchronized void setFont(FontKey key, FontData data) {
        CHOSEN.put(key, data);
        Font old = FONTS.remove(key);
        if (old != null && !old.isDisposed()) {
            old.dispose();
        }
    }

    /** Back to the default fonts: drops the chosen ones and disposes the shared ones. */
    public static synchronized void resetFonts() {
        for (Font font : FONTS.values()) {
            if (!font.isDisposed()) {
                font.dispose();
            }
        }
        FONTS.clear();
        CHOSEN.clear();
    }

    private static FontData describe(FontKey key, Display display) {
        FontData chosen = CHOSEN.get(key);
        if (chosen != null) {
            return chosen;
        }
        boolean code = key == FontKey.EDITOR_FONT || key == FontKey.INLINE_HELP_EXAMPLE_CODE_FONT
                || key == FontKey.EXPLAIN_RENDERING_FONT;
        FontData base = (code ? JFaceResources.getTextFont() : display.getSystemFont()).getFontData()[0];
        int height = base.getHeight();
        int style = SWT.NORMAL;
        switch (key) {
            case DIALOG_TITLE_MAIN_FONT:
            case DISMISSIBLE_DIALOG_TITLE_FONT:
            case DIALOG_SWITCH_TO_FREE_TITLE_FONT:
            case IN_APP_REGISTRATION_DIALOG_TITLE_FONT:
                height += 4;
                style = SWT.BOLD;
                break;
            case HIGHLIGHT_TITLE:
                height += 2;
                style = SWT.BOLD;
                break;
            case RADIO_BUTTON_MAIN_FONT:
            case DIALOG_ERROR_MESSAGE_FONT:
            case RESTART_REQUIRED_LABEL_FONT:
            case DISMISSIBLE_DIALOG_SWITCHER_FONT:
            case SIDEBAR_TAB_FONT:
            case TEAMSHARING_EMAIL_FONT:
                style = SWT.BOLD;
                break;
            case DIALOG_TITLE_DESCRIPTION_FONT:
            case RADIO_BUTTON_DESCRIPTION_FONT:
            case BOTTOM_TOOLBAR_LABEL_FONT:
            case PREFERENCES_USER_PROFILE_SUBTITLE:
                height -= 1;
                break;
            case SPECIAL_INFO_MESSAGE_FONT:
                style = SWT.ITALIC;
                break;
            default:
                break;
        }
        return new FontData(base.getName(), Math.max(6, height), style);
    }
}
