/*
 * Implements every CellFormatter method by returning null, which CellFormatter reads as having no
 * value, so the column's default applies. A subclass overrides only the answers it has, as the
 * "more" column's provider does for text and tooltip.
 */
package app.utils.pagedtable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * A cell formatter that has no value for anything; subclasses answer what they supply.
 */
abstract class BaseLabelProvider implements CellFormatter {

    @Override
    public String getText(Object element) {
        return null;
    }

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        return null;
    }

    @Override
    public Font getFont(Object element) {
        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        return null;
    }
}
