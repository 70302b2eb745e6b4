/*
 * Table cell editor for Code fields: it opens CodeEditorDialog on the cell value and displays the
 * value through the document context's formatter.
 */
package t3.utils.docsview.editors2;

import org.bson.types.Code;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.DocumentContext;
import t3.utils.docsview.editors.DialogCellEditorBase;

/**
 * Editor for Code fields.
 */
public class CodeField extends DialogCellEditorBase {

    protected final DocumentContext database;

    /**
     * Create
     * 
     * @param parent {@link Composite}
     * @param wdb {@link DocumentContext}
     */
    public CodeField(Composite parent, DocumentContext wdb) {
        super(parent);
        database = wdb;
    }

    @Override
    protected Object openDialog(Control cellEditorWindow) {
        // The dialog gets a null document context and this cell editor's context as its history
        // options.
        CodeEditorDialog dlg = new CodeEditorDialog(getControl().getShell(),
                null, getContext());
        // The cell value must be a Code or null; null is ignored by the dialog, so the editor
        // starts empty.
        dlg.setInitialValue((Code) getValue());
        // A return code of 0 is the OK result; anything else yields null and no change.
        if (0 == dlg.open()) {
            return dlg.getCodeValue();
        }
        return null;
    }

    @Override
    protected void updateContents(Object value) {
        // Only Code values are formatted; any other value, or null, passes null text on.
        String v = null;
        if (value != null) {
            if (value instanceof Code) {
                v = database.formatValue(value);
            }
        }
        super.updateContents(v);
    }

}
