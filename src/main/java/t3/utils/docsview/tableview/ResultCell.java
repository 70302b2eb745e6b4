/*
 * Wraps a CellValue as a field value descriptor for display. getText gives the cell's display
 * name, or "Result" when it is blank. getStyledText uses the rendering of a rich document value
 * when the cell's type is DOCUMENT and that rendering has visible text. In every other case it
 * falls back to the plain label. The field type and table view both come from the wrapped cell.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import app.utils.document.FieldType;
import app.utils.document.RichDocument;

class ResultCell extends app.utils.gui.FieldValueDescriptor {
    final CellValue cell;
    final CellValue source;

    ResultCell(CellValue source, CellValue cell) {
        this.source = source;
        this.cell = cell;
    }

    @Override
    public String getText() {
        String s = cell.getDisplayName();
        // Both a null name and a whitespace-only name count as blank.
        if (Strings.nullToEmpty(s).trim().isEmpty()) {
            return "Result";
        } else {
            return s;
        }
    }

    @Override
    public StyledString getStyledText() {
        Object value = cell.getValue();
        if (value instanceof RichDocument) {
            RichDocument document = (RichDocument) value;
            // A RichDocument value in a field of any other type still falls through to the plain
            // label.
            if (cell.getFieldType() == FieldType.DOCUMENT) {
                final StyledString string = document.toStyledString();
                // A null or all-whitespace rendering would show an empty cell, so it falls back to
                // the label instead.
                if (string != null && !TextUtils.getString(string).trim().isEmpty()) {
                    return string;
                }
            }
        }
        return new StyledString(Strings.nullToEmpty(getText()));
    }

    @Override
    public FieldType getFieldType() {
        return cell.getFieldType();
    }

    @Override
    public CellValue getTableView() {
        return cell;
    }
}
