package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.MessageId;
import t3.utils.datamodel.Query;
import t3.utils.editor.code.CodeEditor;

/**
 * Makes the edited SQL the mapping's root query, and refreshes the views and preview with it.
 */
class ApplyQueryListener extends SelectionAdapter {

  final MigrationEditor owner;
  final CodeEditor editor;

  ApplyQueryListener(MigrationEditor owner, CodeEditor editor) {
    this.owner = owner;
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    applyQuery(owner, editor);
    owner.refreshViews();
  }

  /**
   * Replaces the root query by one with the editor's text, under the same dataset name, and marks
   * the results as current.
   */
  static void applyQuery(MigrationEditor owner, CodeEditor editor) {
    Query main = (Query) owner.dataModel.getMainSource();
    owner.dataModel.getRoot().getJoin().setRightSource(new Query(main.getName(), editor.getText()));
    owner.refreshItem.setEnabled(false);
    owner.outdatedPanel.remove(MessageId.RESULTS_OUT_OF_DATE);
    owner.outdatedPanel.setVisible(false);
  }
}
