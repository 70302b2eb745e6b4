package app.utils.gui;

import org.eclipse.swt.layout.GridLayout;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * Layouts used by several panels.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** A grid of the given columns without margins. */
    public static GridLayout createZeroMarginLayout(int columns) {
        return GridLayoutBuilder.createCompact().columns(columns).build();
    }
}
