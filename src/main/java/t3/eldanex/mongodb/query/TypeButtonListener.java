package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * The type button of a value editor: opens the type menu below the button.
 */
class TypeButtonListener extends SelectionAdapter {
  final TypedValueEditor editor;
  final Menu menu;

  TypeButtonListener(TypedValueEditor editor, Menu menu) {
    this.editor = editor;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menu.setLocation(editor.typeButton.toDisplay(0, editor.typeButton.getSize().y));
    menu.setVisible(true);
  }
}
