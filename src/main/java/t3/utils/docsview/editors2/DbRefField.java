package t3.utils.docsview.editors2;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.DocumentContext;
import app.utils.DocumentUtils;
import t3.utils.docsview.editors.DialogCellEditorBase;

/**
 * Editor for DBRef fields.
 */
public class DbRefField extends DialogCellEditorBase {

    protected final DocumentContext database;

    /**
     * Construct reference editor widget.
     * 
     * @param parent {@link Composite}
     * @param wdb {@link DocumentContext}
     */
    public DbRefField(Composite parent, DocumentContext wdb) {
        super(parent);
        database = wdb;
    }

    @Override
    protected Object openDialog(Control cellEditorWindow) {
        DBRefDialog dlg = new DBRefDialog(getControl().getShell(), database, getContext());
        Object initial = getValue();
        // A BsonDbPointer is converted to a DBRef first, so the dialog deals with one reference
        // type.
        if (initial instanceof BsonDbPointer) {
            initial = DocumentUtils.toDbRef((BsonDbPointer) initial);
        }
        dlg.setInitialValue(initial);
        // A dialog result of 0 means OK; on cancel the method returns null.
        if (0 == dlg.open()) {
            return dlg.getReference();
        }
        return null;
    }

    @Override
    protected void updateContents(Object value) {
        // Only DBRef values are formatted; a BsonDbPointer is converted to a DBRef first. Other
        // values pass on null.
        String v = null;
        if (value != null) {
            if (value instanceof BsonDbPointer) {
                value = DocumentUtils.toDbRef((BsonDbPointer) value);
            }
            if (value instanceof DBRef) {
                v = database.formatValue(value);
            }
        }
        super.updateContents(v);
    }

}
