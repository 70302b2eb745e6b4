/*
 * Abstract view of one field value as plain text, styled text, a field type and a table cell.
 * toString combines the type and the text, for example {T: 'abc'} for a type that prints as T and
 * the text abc.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.docsview.tableview.CellValue;
import app.utils.document.FieldType;

public abstract class FieldValueDescriptor {
    /** @return the string representation */
    public abstract String getText();

    /** @return the styled string representation */
    public abstract StyledString getStyledText();

    public abstract FieldType getFieldType();

    public abstract CellValue getTableView();

    @Override
    public String toString() {
        return "{" + getFieldType() + ": '" + getText() + "'}";
    }
}
