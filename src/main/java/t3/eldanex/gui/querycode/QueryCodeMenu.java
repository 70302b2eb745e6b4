/*
 * A code editor whose context menu gets a separator and a Refresh View item after the inherited
 * entries. The item shows the shortcut bound to the main menu's refresh command, and its clicks go
 * to the selection listener that QueryCodeWidget's menu constructor passes in.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;

class QueryCodeMenu extends CodeEditor {
  final SelectionAdapter selectionListener;
  final QueryCodeWidget owner;

  QueryCodeMenu(QueryCodeWidget owner, Composite parent, int style, CodeLanguage codeLanguage, int numLines,
      SelectionAdapter selectionListener) {
    super(parent, style, codeLanguage, numLines);
    this.owner = owner;
    this.selectionListener = selectionListener;
  }

  @Override
  protected Menu createContextMenu(Menu existingMenu) {
    // The inherited menu is built first, so the new entries come after its items.
    Menu menu = super.createContextMenu(existingMenu);
    new MenuItem(menu, SWT.SEPARATOR);

    Image blankImage = ImageRegistry.getImage(IconName.Blank);
    MenuItem refreshItem = new AcceleratorMenuItem(menu, SWT.PUSH);
    refreshItem.setText("Refresh View");
    ShortcutBinder.applyAccelerator(refreshItem, CommandId.MAIN_MENU_VIEW_REFRESH_VIEW);
    refreshItem.setImage(blankImage);
    refreshItem.setEnabled(true);
    // Clicks are not handled here; the listener from the owner decides what a refresh does.
    refreshItem.addSelectionListener(selectionListener);

    return menu;
  }
}
