/*
 * Formats the source name cell of the CSV mapping table from a MappingRow; only the text,
 * foreground and tooltip vary, while the image, background and font stay null.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.utils.pagedtable.CellFormatter;

/**
 * Shows the source field name of a mapping row; ignored fields are greyed out.
 */
class NameColumnHandler implements CellFormatter {

    final CsvImportTab tab;

    NameColumnHandler(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        return ((MappingRow) element).getSourceName();
    }

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    /**
     * Ignored rows use the tab's background color as their text color; null keeps the table's
     * default.
     */
    @Override
    public Color getForeground(Object element) {
        return ((MappingRow) element).isIgnored() ? tab.background : null;
    }

    @Override
    public Font getFont(Object element) {
        return null;
    }

    /**
     * The tooltip appears only on ignored rows; null means no tooltip.
     */
    @Override
    public String getToolTipText(Object element) {
        return ((MappingRow) element).isIgnored() ? "This field is not imported" : null;
    }
}
