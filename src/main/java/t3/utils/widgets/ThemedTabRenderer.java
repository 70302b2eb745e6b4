package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.theming.Theme;

/**
 * Tab renderer that takes the selected-tab colours from the theme, and can draw a narrow chevron
 * (the right scroll icon) so that more tabs fit.
 */
class ThemedTabRenderer extends CTabFolderRenderer {

    /** Width of the narrow chevron, before scaling. */
    private static final int THIN_CHEVRON_WIDTH = 12;

    private final boolean thinRightScrollIcon;

    ThemedTabRenderer(CTabFolder parent, boolean thinRightScrollIcon) {
        super(parent);
        this.thinRightScrollIcon = thinRightScrollIcon;
        parent.setSelectionBackground(Theme.getColor("secondary-background", parent.getBackground()));
        parent.setSelectionForeground(Theme.getColor("text", parent.getForeground()));
    }

    @Override
    protected Point computeSize(int part, int state, org.eclipse.swt.graphics.GC gc, int wHint, int hHint) {
        Point size = super.computeSize(part, state, gc, wHint, hHint);
        if (thinRightScrollIcon && part == PART_CHEVRON_BUTTON) {
            size.x = Math.min(size.x, SwtUtils.scaleX(THIN_CHEVRON_WIDTH));
        }
        return size;
    }
}
