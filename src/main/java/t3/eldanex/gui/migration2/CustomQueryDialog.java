package t3.eldanex.gui.migration2;

import static t3.utils.gui.dialogs.DialogUtils.showError;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.code.CodeLanguage;
import t3.utils.docsview.editors.MultilineEditorDialog;
import t3.utils.sqlmigration.MigrationUnit;

/**
 * Asks for a SQL query and adds an import unit for it to the tab's job. Adding the unit runs the
 * query to learn its columns; if that fails the dialog stays open with the error.
 */
class CustomQueryDialog extends MultilineEditorDialog {

    final MigrationFromSqlTab owner;

    CustomQueryDialog(MigrationFromSqlTab owner, Shell parentShell, String title, CodeLanguage language,
                      boolean requireText, String message) {
        super(parentShell, title, language, requireText, message);
        this.owner = owner;
    }

    @Override
    protected void okPressed() {
        try {
            MigrationUnit unit = owner.createCustomQueryUnit(editor.getText());
            owner.currentJob.addUnit(unit);
        } catch (Exception e) {
            Logger.error(e, "Unable to add the query");
            showError(getShell(), "Add custom SQL query", e);
            return;
        }
        owner.unitTable.refresh();
        owner.updateTitle();
        super.okPressed();
    }
}
