package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The type menu of a value editor, when it opens: the value's type is checked, and the last item
 * deletes the condition.
 */
class TypeMenuListener extends MenuAdapter {
  final TypedValueEditor editor;
  final Menu menu;
  final MenuItem deleteItem;

  TypeMenuListener(TypedValueEditor editor, Menu menu, MenuItem deleteItem) {
    this.editor = editor;
    this.menu = menu;
    this.deleteItem = deleteItem;
  }

  @Override
  public void menuShown(MenuEvent e) {
    String type = editor.getFieldValue().getType().toString();
    for (MenuItem item : menu.getItems()) {
      if ((item.getStyle() & org.eclipse.swt.SWT.CHECK) != 0) {
        item.setSelection(item.getText().equals(type));
      }
    }
    deleteItem.setText("Delete Condition");
  }
}
