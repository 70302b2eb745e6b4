package app.utils.pagedtable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * What a column shows for a row element. A null answer means the formatter has no value for it and
 * the column's default is used.
 */
public interface CellFormatter {
    String getText(Object element);

    Image getImage(Object element);

    Color getBackground(Object element);

    Color getForeground(Object element);

    Font getFont(Object element);

    String getToolTipText(Object element);
}
