package t3.eldanex.gui.merge;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocNode;

/**
 * Labels the rows of the foreign field tree with the field name; any element that is not a DocNode
 * gets an empty label.
 */
class ForeignFieldLabelProvider extends ColumnLabelProvider {
 final FieldSelectionPage page;

 ForeignFieldLabelProvider(FieldSelectionPage page) {
  this.page = page;
 }

 @Override
 public String getText(Object element) {
  return element instanceof DocNode ? ((DocNode) element).getName() : "";
 }
}
