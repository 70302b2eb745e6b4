/*
 * Table cell editor for binary fields: it opens BinaryEditorDialog on the cell value and shows the
 * value as text formatted by the document context.
 */
package t3.utils.docsview.editors2;

import org.bson.types.Binary;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.DocumentContext;
import t3.utils.docsview.editors.DialogCellEditorBase;

/**
 * Editor for binary fields.
 */
public class BinaryField extends DialogCellEditorBase {

    protected final DocumentContext database;

    /**
     * Create new binary field editor.
     * 
     * @param parent {@link Composite}
     * @param db {@link DocumentContext}
     */
    public BinaryField(Composite parent, DocumentContext db) {
        super(parent);
        database = db;
    }

    @Override
    protected Object openDialog(Control cellEditorWindow) {
        // The dialog gets a null document context and this cell editor's context as its history
        // options.
        BinaryEditorDialog dlg = new BinaryEditorDialog(getControl().getShell(),
                null, getContext());
        Object initial = getValue();
        // A missing value starts as an empty Binary, and a byte array is wrapped as subtype 0. Any
        // other class is logged and yields no new value.
        if (null == initial) {
            initial = new Binary(new byte[0]);
        }
        if (initial instanceof byte[]) {
            initial = new Binary((byte) 0, (byte[]) initial);
        }
        if (!(initial instanceof Binary)) {
            Logger.error("Unexpected class returned as value. Expected Binary got {0}",
                    initial.getClass());
            return null;
        }
        dlg.setInitialValue((Binary) initial);
        // A return code of 0 is the OK result; anything else leaves the cell unchanged by
        // returning null.
        if (0 == dlg.open()) {
            return dlg.getBinaryValue();
        }
        return null;
    }

    @Override
    protected void updateContents(Object value) {
        // A null value is displayed as the literal text "null".
        String v = "null";
        if (value != null) {
            v = database.toDisplayString(value, true);
        }
        super.updateContents(v);
    }

}
