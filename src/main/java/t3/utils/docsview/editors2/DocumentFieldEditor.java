package t3.utils.docsview.editors2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.BrowsableTextCellEditor;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.impl.editors2.helpers.DocumentBinaryHelper;

/**
 * A cell editor for Document fields.
 */
public class DocumentFieldEditor extends BrowsableTextCellEditor {

    /**
     * Construct a new Document field editor.
     * 
     * @param parent {@link Composite}
     */
    public DocumentFieldEditor(Composite parent) {
        super(parent);
    }

    /**
     * Supplies the BinaryEditorDialogBase helper. This class differs from BinaryFieldEditor only
     * in returning DocumentBinaryHelper.
     */
    @Override
    protected BinaryEditorDialogBase createHelper() {
        return new DocumentBinaryHelper();
    }
}
