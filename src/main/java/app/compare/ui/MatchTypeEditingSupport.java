package app.compare.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.comparison.FieldMatcher;
import app.comparison.MatchType;

/**
 * The "Match on" cell of a compare or ignored field: the field at its exact path, or anywhere it
 * occurs in the document.
 */
class MatchTypeEditingSupport extends EditingSupport {
    /** The choices of the cell, in the order of their labels. */
    private static final MatchType[] CHOICES = { MatchType.ABSOLUTE_PATH, MatchType.ANY_OCCURRENCE };

    /** The combo of the cell, made once and shared by every row. */
    private CellEditor editor;

    MatchTypeEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /**
     * The text of a match type in the table; N_A (match fields) shows nothing.
     */
    static String label(MatchType type) {
        switch (type) {
            case ABSOLUTE_PATH:
                return "Absolute path";
            case ANY_OCCURRENCE:
                return "Any occurrence";
            default:
                return "";
        }
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        if (editor != null) {
            return editor;
        }
        String[] labels = new String[CHOICES.length];
        for (int i = 0; i < CHOICES.length; i++) {
            labels[i] = label(CHOICES[i]);
        }
        editor = new ComboBoxCellEditor((Composite) getViewer().getControl(), labels, SWT.READ_ONLY);
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof FieldMatcher;
    }

    @Override
    protected Object getValue(Object element) {
        MatchType type = ((FieldMatcher) element).jS;
        return type == MatchType.ANY_OCCURRENCE ? 1 : 0;
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        if (index < 0) {
            return;
        }
        ((FieldMatcher) element).jS = CHOICES[index];
        getViewer().update(element, null);
    }
}
