/*
 * Label provider for a DocField name column of the text index panel: it returns the field's name,
 * or an empty string for any other element, and asks the owning panel to refresh its field names
 * each time such a label is produced.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocField;

class NameLabelProvider extends ColumnLabelProvider {
    final TextIndexPanel parent;

    NameLabelProvider(TextIndexPanel owner) {
        this.parent = owner;
    }

    @Override
    public String getText(Object element) {
        String retval = "";
        if (element instanceof DocField) {
            DocField field = (DocField) element;
            this.parent.refreshFieldNames();
            retval = field.getName();
        }

        return retval;
    }
}
