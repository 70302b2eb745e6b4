package app.utils.document;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;

/**
 * Background colours that mark the compare categories of a document or field: differing pair,
 * source only, target only. Taken from the theme in force, with light defaults; resolved when the
 * class loads, which must happen on the UI thread.
 */
public final class DocumentColours {

    public static final Color differingColour = Theme.color("dcs-differing-background", new RGB(0xFF, 0xF1, 0xC2));

    public static final Color sourceOnlyColour = Theme.color("dcs-source-only-background", new RGB(0xD7, 0xF0, 0xD8));

    public static final Color targetOnlyColour = Theme.color("dcs-target-only-background", new RGB(0xFA, 0xD4, 0xD4));

    private DocumentColours() {
    }
}
