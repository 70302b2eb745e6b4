package t3.utils.docsview.editors2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.BrowsableTextCellEditor;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.extended.editors.helpers.ObjectIdHelper;

/**
 * An ObjectId field editor.
 */
public class ObjectIdFieldEditor extends BrowsableTextCellEditor {

    /**
     * Create a new ObjectId field editor.
     * 
     * @param parent {@link Composite}
     */
    public ObjectIdFieldEditor(Composite parent) {
        super(parent);
    }

    /**
     * Returns a new ObjectIdHelper on every call. This is the only difference from
     * SymbolFieldEditor.
     */
    @Override
    protected BinaryEditorDialogBase createHelper() {
        return new ObjectIdHelper();
    }

}
