/*
 * Label provider for mapping tree rows: field mappings show their label from MappingTreeViewer, or
 * blank text when ignored, and the foreground comes from the supplied function.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.sqlexport.mongomappings.FieldMapping;

class TableLabelProvider extends ColumnLabelProvider {
  final BiFunction foregroundFunction;
  final MappingTreeViewer treeViewer;

  TableLabelProvider(MappingTreeViewer treeViewer, BiFunction function) {
    this.treeViewer = treeViewer;
    this.foregroundFunction = function;
  }

  public String getText(Object element) {
    if (element instanceof FieldMapping) {
      FieldMapping model = (FieldMapping) element;
      if (model.isIgnored()) {
        return "";
      }
      return MappingTreeViewer.labelFor(model);
    }
    return super.getText(element);
  }

  public Color getForeground(Object element) {
    // The function receives the element and the default foreground and must return a Color;
    // returning its second argument keeps the default.
    return (Color) foregroundFunction.apply(element, super.getForeground(element));
  }
}
