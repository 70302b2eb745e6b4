package app.utils.gui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Shows the title line of a hover popup in bold.
 */
class TitleStyler extends StyledString.Styler {
    final HoverPopup owner;

    TitleStyler(HoverPopup owner) {
        this.owner = owner;
    }

    @Override
    public void applyStyles(TextStyle textStyle) {
        textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }
}
