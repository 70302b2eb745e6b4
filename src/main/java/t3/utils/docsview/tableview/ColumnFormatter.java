package t3.utils.docsview.tableview;

import java.util.Date;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.utils.docsview.DocsTableViewState;
import app.utils.document.DocNode;
import app.utils.pagedtable.CellFormatter;

/**
 * The text of a field's cells: the value formatted by the view's document context, or the
 * field's own text for rows without a value (such as the array index). Hidden columns show
 * nothing.
 */
class ColumnFormatter implements CellFormatter {
    final DocsTableView view;
    final DocsTableViewState tablePrefs;
    final DocsField field;

    ColumnFormatter(DocsTableView view, DocsTableViewState tablePrefs, DocsField field) {
        this.view = view;
        this.tablePrefs = tablePrefs;
        this.field = field;
    }

    @Override
    public String getText(Object element) {
        if (tablePrefs.isHidden(field) || !(element instanceof DocsRow)) {
            return "";
        }
        DocsRow row = (DocsRow) element;
        DocNode node = field.getValue(row).orElse(null);
        Object value = node == null ? null : node.accept(view.docContext);
        // a date shows in the preferences' time zone, as in the tree view
        return node == null ? field.getText(row)
                : value instanceof Date ? view.docContext.toDisplayString(value) : view.docContext.format(value);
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

    /**
     * The full text, for values cut short in the cell.
     */
    @Override
    public String getToolTipText(Object element) {
        String text = getText(element);
        return text.isEmpty() ? null : text;
    }
}
