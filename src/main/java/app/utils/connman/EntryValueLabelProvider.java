package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * An empty value shows a prompt. Elements that are not Entry show nothing.
 */
class EntryValueLabelProvider extends ColumnLabelProvider {

  final EntryColumn column;

  EntryValueLabelProvider(EntryColumn column) {
    super();
    this.column = column;
  }

  @Override
  public String getText(Object element) {
    if (!(element instanceof Entry))
      return "";
    Entry e = (Entry) element;
    return e.value.isEmpty() ? "(enter a value)" : e.value;
  }
}
