/*
 * Formats the target-name column of the CSV mapping table. Each cell shows the row's target name,
 * and rows left out of the import are drawn in the tab's background colour. The other hooks return
 * null, which keeps the table's default.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.utils.pagedtable.CellFormatter;

/**
 * Shows the name a mapping row's field gets in the imported documents.
 */
class OverwriteColumnHandler implements CellFormatter {

    final CsvImportTab tab;

    OverwriteColumnHandler(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        // The cast expects every element of this column to be a MappingRow.
        return ((MappingRow) element).getTargetName();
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
        // Text in the background colour makes an ignored row fade out; null keeps the normal
        // colour.
        return ((MappingRow) element).isIgnored() ? tab.background : null;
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
