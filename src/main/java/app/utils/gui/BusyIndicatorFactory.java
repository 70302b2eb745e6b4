package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.images.IconName;

/**
 * Makes busy indicators of the size the spinner icon names.
 */
public final class BusyIndicatorFactory {

    private BusyIndicatorFactory() {
    }

    /** A stopped indicator of the icon's size ({@code Spinner16x16}, {@code Spinner64x64}). */
    public static BusyIndicator2 create(Composite parent, int style, IconName icon) {
        return new BusyIndicator2(parent, style, icon.name().contains("64x64") ? 64 : 16);
    }

    /** A stopped indicator of the animation's size. */
    public static BusyIndicator2 create(Composite parent, int style, AnimationType type) {
        return new BusyIndicator2(parent, style, type.getEdge());
    }
}
