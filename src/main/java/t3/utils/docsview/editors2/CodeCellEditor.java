/*
 * Cell editor that opens a CodeWithScopeDialog on the cell's current value and shows Code values
 * as text in the cell.
 */
package t3.utils.docsview.editors2;

import org.bson.types.Code;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.DocumentContext;
import t3.utils.docsview.editors.DialogCellEditorBase;

/**
 * CellEditor for Java scripts and scopes.
 */
public class CodeCellEditor extends DialogCellEditorBase {


	protected DocumentContext database;

    public CodeCellEditor(Composite parent, DocumentContext database) {
        super(parent);
        this.database = database;
    }

    @Override
    protected Object openDialog(Control cellEditorWindow) {
        // The shell comes from the cell control, and getContext() fills the dialog's
        // HistoryOptions parameter.
        CodeWithScopeDialog dlg = new CodeWithScopeDialog(getControl().getShell(), database, getContext());
        dlg.setInitialValue(getValue());
        // Returns the edited CodeWithScope only on OK; Cancel yields null.
        if (Window.OK == dlg.open()) {
           return dlg.getCodeWithScope();
        }
        return null;
    }

    @Override
    protected void updateContents(Object value) {
        String conecentsToShow = null;
        // CodeWithScope extends the BSON Code type, so both kinds are displayed; any other value,
        // including null, leaves the cell text null.
        if(value instanceof Code) {
            conecentsToShow = database.toDisplayString(value);
        }
        super.updateContents(conecentsToShow);
    }
}
