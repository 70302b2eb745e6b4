package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Styles a range of a styled string with a font and colors; a null font or color leaves that part
 * of the style as it is.
 */
public class ColorStyler extends StyledString.Styler {
    private final Font font;
    private final Color foreground;
    private final Color background;

    public ColorStyler(Font font, Color foreground, Color background) {
        this.font = font;
        this.foreground = foreground;
        this.background = background;
    }

    @Override
    public void applyStyles(TextStyle textStyle) {
        if (font != null) {
            textStyle.font = font;
        }
        if (foreground != null) {
            textStyle.foreground = foreground;
        }
        if (background != null) {
            textStyle.background = background;
        }
    }
}
