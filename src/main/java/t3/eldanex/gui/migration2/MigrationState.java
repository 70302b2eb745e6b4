package t3.eldanex.gui.migration2;

import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

/**
 * The state of a mapping editor: it rebuilds the editor for the same unit of the same tab, e.g. when
 * the editor is shown a second time in a split view.
 */
class MigrationState extends StatefulFactory {

  final MigrationEditor editor;

  MigrationState(MigrationEditor editor) {
    super(editor);
    this.editor = editor;
  }

  @Override
  public String getType() {
    return MigrationEditor.TAB_NAME;
  }

  @Override
  public Stateful createView(TabContext tabContext) {
    return new MigrationEditor(tabContext.get("parent"), editor.context, editor.host);
  }
}
