package app.compare.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.comparison.FieldMatcher;
import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * The field name cell of a match, compare or ignored field. With a sample document set, the
 * names of its top-level fields are proposed while typing.
 */
class FieldNameEditingSupport extends EditingSupport {
    private RootNode document;
    private TextCellEditor cellEditor;

    FieldNameEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /**
     * The document whose field names are proposed; null proposes none.
     */
    void setDocument(RootNode document) {
        this.document = document;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        if (cellEditor != null) {
            cellEditor.dispose();
        }
        TextCellEditor editor = new TextCellEditor((Composite) getViewer().getControl());
        cellEditor = editor;
        if (document != null) {
            List<String> names = new ArrayList<>();
            for (Object child : document.getChildren()) {
                names.add(((DocNode) child).getName());
            }
            SimpleContentProposalProvider proposals = new SimpleContentProposalProvider(names.toArray(new String[0]));
            // Only the names that start with what was typed.
            proposals.setFiltering(true);
            new ContentProposalAdapter((Text) editor.getControl(), new TextContentAdapter(), proposals, null, null);
        }
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof FieldMatcher;
    }

    @Override
    protected Object getValue(Object element) {
        return ((FieldMatcher) element).fieldName;
    }

    @Override
    protected void setValue(Object element, Object value) {
        ((FieldMatcher) element).fieldName = String.valueOf(value);
        getViewer().update(element, null);
    }
}
