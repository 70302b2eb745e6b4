/*
 * Treats a mouse double click as pressing OK, calling okPressed directly on the SelectRolesDialog
 * it was built with.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
   * Double click shortcut to OK Button.
   */
  class DoubleClickListener extends MouseAdapter {
  final SelectRolesDialog dialog;

  DoubleClickListener(SelectRolesDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void mouseDoubleClick(MouseEvent e) {this.dialog.okPressed();}
  }
