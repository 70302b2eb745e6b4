/*
 * Labels JoinCondition rows with text that DatasetTree.formatLabel builds from the condition's
 * table name, path and type name.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.datamodel.JoinCondition;

class FieldNameLabelProvider extends ColumnLabelProvider {

  final ColumnOwner owner;

  FieldNameLabelProvider(ColumnOwner owner) {
    this.owner = owner;
  }

  @Override
  public String getText(Object element) {
    JoinCondition col = (JoinCondition) element;
    return DatasetTree.formatLabel(col.getTable().getName(), col.getPath(), col.getTypeName());
  }

}
