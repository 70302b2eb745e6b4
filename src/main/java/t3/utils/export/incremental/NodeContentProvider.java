/*
 * Tree content provider whose input is a List of root items; each ExportTreeItem supplies its own
 * children. getParent always returns null.
 */
package t3.utils.export.incremental;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class NodeContentProvider implements ITreeContentProvider {
  final ExportUnitPanel owner;

  NodeContentProvider(ExportUnitPanel owner) {
    this.owner = owner;
  }

  public Object[] getElements(Object parent) {
    return ((List) parent).toArray();
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    List childItems = ((ExportTreeItem) parentElement).getChildItems();
    // A null child list yields an empty array.
    return childItems == null ? new Object[0] : childItems.toArray();
  }

  @Override
  public Object getParent(Object element) {
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    return ((ExportTreeItem) element).hasChildItems();
  }
}
