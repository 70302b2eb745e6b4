package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.model.DataItem;

/**
 * Check state comes from each item's own flag. Items are never shown grayed.
 */
class CheckStateProvider implements ICheckStateProvider {

  final MainTab host;
  final ItemEditor editor;

  CheckStateProvider(MainTab host, ItemEditor editor) {
    this.host = host;
    this.editor = editor;

  }

  @Override
  public boolean isChecked(Object element) {
    return ((DataItem) element).isChecked();
  }

  @Override
  public boolean isGrayed(Object element) {
    return false;
  }

}
