/*
 * Rebuilds the role table's context menu every time it is shown: items from the previous showing
 * are disposed, then edit, copy, paste and remove items are added. Their labels, accelerators and
 * enabled states come from the role panel's current selection and from the class-wide
 * selectedRoles list read through RoleManagerPanel. Each item's listener is given this object.
 */
package t3.eldanex.gui.roles;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TextUtils;
import t3.utils.fields.CommandId;
import t3.utils.shortcuts.KeyBindings;
import app.utils.gui.AcceleratorMenuItem;

class RoleContextMenuListener extends MenuAdapter {

  final RoleManagerPanel rolePanel;

  final Menu menu;

  RoleContextMenuListener(RoleManagerPanel rolePanel, Menu menu) {
    this.rolePanel = rolePanel;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // remove all existing items
    for (MenuItem item : menu.getItems()) {
      // Disposing the old items first keeps items from piling up across showings.
      item.dispose();
    }

    // With a null selection the menu is left empty.
    if (rolePanel.table.getSelection() == null) {
      return;
    }

    // "edit role" menu item
    String editText = rolePanel.editButtonLabel();
    AcceleratorMenuItem editRoleItem = new AcceleratorMenuItem(menu, SWT.NONE);
    // An empty label from the panel gives a disabled "Edit..." item rather than an item with no
    // text.
    if (editText.isEmpty()) {
      editRoleItem.setText("Edit...");
      editRoleItem.setEnabled(false);
    } else {
      editRoleItem.setText(editText);
    }
    editRoleItem.setAccelerator(SWT.CR);
    editRoleItem.addSelectionListener(new EditRoleListener(this));

    // "copy role" menu item
    AcceleratorMenuItem copyRoleItem = new AcceleratorMenuItem(menu, SWT.NONE);
    // The flag passed to pluralize is true when fewer than two roles are selected in the viewer,
    // e.g. 1 selected gives true, 3 gives false.
    copyRoleItem.setText(
      "Copy " + TextUtils.pluralize( "role", ((IStructuredSelection) rolePanel.roleViewer.getSelection()).size() < 2 ));
      copyRoleItem.setAccelerator( SWT.MOD1 + 'C' );
      copyRoleItem.setEnabled(rolePanel.allSelectedEditable());
    copyRoleItem.addSelectionListener(new CopyRolesListener(this));

    // "paste role" menu item
    AcceleratorMenuItem pasteRoleItem = new AcceleratorMenuItem(menu, SWT.NONE);
    // Here the count comes from the static selectedRoles list rather than the viewer, so it
    // reflects what is held for pasting.
    pasteRoleItem.setText(
      "Paste " + TextUtils.pluralize( "role", RoleManagerPanel.selectedRoles.size() < 2 ));
      pasteRoleItem.setAccelerator( SWT.MOD1 + 'V' );
      pasteRoleItem.setEnabled( !RoleManagerPanel.selectedRoles.isEmpty());
    pasteRoleItem.addSelectionListener(new PasteRolesListener(this));

    // "remove role" menu item
    AcceleratorMenuItem removeRoleItem = new AcceleratorMenuItem(menu, SWT.NONE);
    removeRoleItem.setText( "Remove");
    // Remove takes its accelerator from the key binding settings rather than a fixed key.
    KeyBindings.applyAccelerator( removeRoleItem, CommandId.GENERAL_REMOVE_ITEM );
    removeRoleItem.setEnabled(rolePanel.canRemoveSelected());
    removeRoleItem.addSelectionListener(new RemoveRolesListener(this));
  }
}
