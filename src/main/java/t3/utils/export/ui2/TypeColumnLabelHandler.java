/*
 * Formats the type column of the CSV mapping table. The cell text is the row's chosen field type.
 * The warning icon and the tooltip both come from countMatches, which asks the tab to count the
 * column's preview values that fit and don't fit that type. Ignored rows are drawn in the tab's
 * background colour.
 */
package t3.utils.export.ui2;

import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.pagedtable.CellFormatter;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Shows the type chosen for a mapping row's field, with a warning when preview values of the
 * column don't fit it.
 */
class TypeColumnLabelHandler implements CellFormatter {

    final CsvImportTab tab;

    TypeColumnLabelHandler(CsvImportTab tab) {
        this.tab = tab;
    }

    /**
     * (valid, mismatched) preview values of the row's column, or null when they can't be counted.
     */
    private Pair countMatches(Object element) {
        MappingRow row = (MappingRow) element;
        // Without headers no CSV has been parsed yet, so there is nothing to count.
        if (tab.csvOptions.headers == null) {
            return null;
        }
        try {
            return tab.countFieldTypeMatches(tab.csvOptions.headers.indexOf(row.getSourceName()));
        } catch (IOException e) {
            // A read failure only hides the warning: it is logged at debug level and the cell
            // shows no icon or tooltip.
            Logger.debug(e);
            return null;
        }
    }

    private int mismatches(Object element) {
        Pair counts = countMatches(element);
        // Counts that can't be had are taken as zero mismatches, so no warning icon is shown.
        return counts == null ? 0 : ((Integer) counts.getSecond()).intValue();
    }

    @Override
    public String getText(Object element) {
        return ((MappingRow) element).getFieldType().name;
    }

    @Override
    public Image getImage(Object element) {
        return mismatches(element) > 0 ? ImageRegistry.getImage(IconName.Warning) : null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        return ((MappingRow) element).isIgnored() ? tab.background : null;
    }

    @Override
    public Font getFont(Object element) {
        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        // countMatches runs again here; nothing is kept between getImage and this method.
        Pair counts = countMatches(element);
        if (counts == null || ((Integer) counts.getSecond()).intValue() == 0) {
            return null;
        }
        int mismatched = ((Integer) counts.getSecond()).intValue();
        // Example: 7 valid and 3 mismatched values give a total of 10 and the text "3 of 10
        // preview values are not of type " followed by the type name.
        int total = mismatched + ((Integer) counts.getFirst()).intValue();
        return mismatched + " of " + total + " preview values are not of type " + getText(element);
    }
}
