/*
 * Checks that a named colour resolves to the RGB of whichever theme is in force, light or dark,
 * and that an unknown name yields the caller's fallback, given as a Color, an RGB or hex text.
 */
package t3.utils.gui.theming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

class ThemeTest {

    @Test
    void namedColoursComeFromTheThemeInForceAndUnknownNamesFromTheFallback() {
        RGB expected = ThemeSettings.INSTANCE.isDarkTheme() ? new RGB(0x2B, 0x2B, 0x2B) : new RGB(255, 255, 255);
        assertEquals(expected, Theme.getRgb("primary-background"));
        assertEquals(expected, Theme.getColor("primary-background").getRGB());
        Color fallback = new Color(1, 2, 3);
        // assertSame shows that a Color fallback is handed back as the same object.
        assertSame(fallback, Theme.getColor("no-such-colour", fallback));
        assertEquals(new RGB(9, 8, 7), Theme.getColor("no-such-colour", new RGB(9, 8, 7)).getRGB());
        assertEquals("#ABCDEF", Theme.getHexColorOr("no-such-colour", "#ABCDEF"));
        assertNotNull(ThemeSettings.current.getStylingCss());
        // The settings singleton must also be the active settings, and its styling CSS must not be
        // null.
        assertSame(ThemeSettings.INSTANCE, ThemeSettings.active);
    }
}
