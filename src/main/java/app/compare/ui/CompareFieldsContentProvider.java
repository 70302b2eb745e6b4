package app.compare.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import app.comparison.FieldMatcherList;

/**
 * The rows of the compare fields table: the entries of the dialog's working list, in their order.
 */
class CompareFieldsContentProvider implements IStructuredContentProvider {
    final ComparisonConfigDialog owner;

    CompareFieldsContentProvider(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public Object[] getElements(Object input) {
        FieldMatcherList fields = (FieldMatcherList) input;
        Object[] rows = new Object[fields.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = fields.getField(i);
        }
        return rows;
    }
}
