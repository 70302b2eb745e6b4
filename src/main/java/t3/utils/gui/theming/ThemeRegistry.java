package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Background colours of panels and side bars under the theme in force, falling back to the
 * system's widget colours where the theme draws none.
 */
public final class ThemeRegistry {

    private ThemeRegistry() {
    }

    /** Background of side bars and tool panels. */
    public static Color getPanelBackground() {
        return Theme.getColor("secondary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    /** Background of panels that keep the system's own look. */
    public static Color getDefault() {
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    }

    /** Background of content areas. */
    public static Color getBackground() {
        return Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }
}
