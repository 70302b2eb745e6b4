/*
 * Drops the datasets that no part of the mapping uses when the control is selected, then redraws
 * the editor's views so the change shows.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the datasets that nothing in the mapping uses.
 */
class RemoveUnusedDatasetsListener extends SelectionAdapter {

  final MigrationEditor editor;

  RemoveUnusedDatasetsListener(MigrationEditor editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.dataModel.removeUnusedDatasets();
    editor.refreshViews();
  }
}
