/*
 * Adapts a CellEditorFactory to JFace EditingSupport, passing editor creation, editability and
 * value reads and writes to the factory, with editors created on the column viewer's table.
 */
package app.utils.pagedtable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.utils.analytics.Analytics;

class ColumnEditingSupport extends EditingSupport {
    final CellEditorFactory editorFactory;
    final TableColumnViewer columnViewer;

    ColumnEditingSupport(TableColumnViewer columnViewer, ColumnViewer viewer, CellEditorFactory editorFactory) {
        super(viewer);
        this.columnViewer = columnViewer;
        this.editorFactory = editorFactory;
    }

    protected CellEditor getCellEditor(Object element) {
        // Only a non-null editor counts as an inline edit start for analytics, so a factory such
        // as NullEditingPolicy logs nothing.
        CellEditor editor = editorFactory.createEditor(element, this.columnViewer.table);
        if(editor != null){
            Analytics.INSTANCE.logInlineEditStarted();
        }
        return editor;
    }

    /**
     * The paging placeholders' factories page the view from canEdit and return false.
     */
    protected boolean canEdit(Object element) {
        return this.editorFactory.canEdit(element);
    }

    protected Object getValue(Object element) {
        return this.editorFactory.getValue(element);
    }

    protected void setValue(Object element, Object value) {
        this.editorFactory.setValue(element, value);
    }
}
