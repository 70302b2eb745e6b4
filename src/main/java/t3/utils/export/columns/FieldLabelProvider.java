/*
 * Gives the field tree the display name of each CsvFieldTreeEntry and an empty label for any other
 * element.
 */
package t3.utils.export.columns;

import app.utils.docsview.DocumentLabelProvider;

class FieldLabelProvider extends DocumentLabelProvider {
    final FieldTreePanel owner;

    FieldLabelProvider(FieldTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if(!(element instanceof CsvFieldTreeEntry)) return "";

        return ((CsvFieldTreeEntry) element).getDisplayName();
    }
}
