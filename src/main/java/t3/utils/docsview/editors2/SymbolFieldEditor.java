package t3.utils.docsview.editors2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.BrowsableTextCellEditor;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.extended.editors.helpers.SymbolHelper;

/**
 * A cell editor for Symbol fields.
 */
public class SymbolFieldEditor extends BrowsableTextCellEditor {

    /**
     * Construct a new Symbol field editor.
     * 
     * @param parent {@link Composite}
     */
    public SymbolFieldEditor(Composite parent) {
        super(parent);
    }

    /**
     * Supplies the BinaryEditorDialogBase helper. This class differs from ObjectIdFieldEditor only
     * in returning SymbolHelper.
     */
    @Override
    protected BinaryEditorDialogBase createHelper() {
        return new SymbolHelper();
    }
}
