/*
 * Handles the button that builds a default mapping: with no metadata service it only reports
 * unreadable columns, and otherwise it applies the editor's query and then rebuilds the
 * projection's fields from the service's metadata.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.sqlmigration.DataModelFactory;

/**
 * Applies the edited SQL and replaces the document's fields by one field per column of the
 * query's result.
 */
class CreateDefaultMappingListener extends SelectionAdapter {

  final MigrationEditor owner;
  final CodeEditor editor;

  CreateDefaultMappingListener(MigrationEditor owner, CodeEditor editor) {
    this.owner = owner;
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (owner.getMetadataService() == null) {
      owner.reportUnreadableColumns();
      return;
    }
    ApplyQueryListener.applyQuery(owner, editor);
    try {
      // The fields are emptied before loading, so if loadModel throws they stay empty and the
      // error dialog shows; the views refresh either way.
      owner.dataModel.getProjection().getFields().clear();
      new DataModelFactory(owner.getMetadataService()).loadModel(owner.dataModel);
    } catch (Exception ex) {
      DialogUtils.showError(owner.getShell(), "Cannot create the default mapping", ex.getMessage());
    }
    owner.refreshViews();
  }
}
