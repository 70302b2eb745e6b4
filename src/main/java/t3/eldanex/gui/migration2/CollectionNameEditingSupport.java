/*
 * Lets a table cell edit a MigrationUnit's target collection name, validating the typed name
 * before it is stored.
 */
package t3.eldanex.gui.migration2;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import app.utils.Messages;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.TextCellEditingSupport;

class CollectionNameEditingSupport extends TextCellEditingSupport {

  final MigrationFromSqlTab editor;
  final MainTab host;

  CollectionNameEditingSupport(MainTab host, TableViewer viewer, MigrationFromSqlTab editor) {
    super(viewer);
    this.host = host;
    this.editor = editor;

  }

  @Override
  protected Object getValue(Object element) {
    MigrationUnit row = (MigrationUnit) element;
    // A unit with no target collection yet opens the editor with an empty string instead of null.
    return Strings.nullToEmpty(row.getTargetCollection());
  }

  @Override
  protected void setValue(Object element, Object value) {
    String name = (String) value;
    List<String> errors = Messages.findInvalidNames(name);
    // All errors are shown together, joined by newlines, and the unit keeps its old collection.
    if (!errors.isEmpty()) {
      DialogUtils.showError(host.state.getShell(), "Invalid Collection Name",
          String.join("\n", errors));
    } else {
      MigrationUnit item = (MigrationUnit) element;
      item.setTargetCollection(name);
      // After a change the table is redrawn and the title is updated so both show the new name.
      host.state.unitTable.refresh();
      host.state.updateTitle();
    }
  }
}
