/*
 * Mouse listener that collapses the given collection import tab's preview whenever a double click
 * arrives.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TreeDoubleClickAdapter extends MouseAdapter {
  TreeDoubleClickAdapter(CollectionImportTab tab) {
    target = tab;
  }

  @Override
  public void mouseDoubleClick(MouseEvent evt) {
    target.collapsePreview();
  }

  final CollectionImportTab target;
}
