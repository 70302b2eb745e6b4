/*
 * Edits the type in a read-only combo whose items follow SqlType's declaration order, so a combo
 * index and an enum ordinal are the same number. After each change the dialog's viewer and buttons
 * are refreshed.
 */
package t3.eldanex.gui.migration;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.utils.sqlexport.ExportBinding;
import app.veltavio.tosql.SqlType;

/**
 * Source Type column of the SQL types dialog: the kind of value a custom SQL type is for can be
 * chosen; the default types keep theirs.
 */
class SourceTypeEditingSupport extends EditingSupport
{
   final SqlTypesDialog owner;
   /**
    * One combo editor is built in the constructor and shared by every row.
    */
   private final ComboBoxCellEditor editor;

   SourceTypeEditingSupport(SqlTypesDialog owner, TableViewer viewer)
   {
      super(viewer);
      this.owner = owner;
      this.editor = new ComboBoxCellEditor(viewer.getTable(),
            Arrays.stream(SqlType.values()).map(SqlType::name).toArray(String[]::new), SWT.READ_ONLY);
   }

   @Override
   protected boolean canEdit(Object element)
   {
      return element instanceof ExportBinding && !((ExportBinding) element).isDefaultType();
   }

   @Override
   protected CellEditor getCellEditor(Object element)
   {
      return editor;
   }

   @Override
   protected Object getValue(Object element)
   {
      // The ordinal is the combo index to preselect; for example, the third constant gives index
      // 2.
      return ((ExportBinding) element).getObject().getSqlType().ordinal();
   }

   @Override
   protected void setValue(Object element, Object value)
   {
      int index = (Integer) value;
      // A negative index means no item was chosen, so the type stays unchanged.
      if (index < 0)
         return;
      ((ExportBinding) element).getObject().setSqlType(SqlType.values()[index]);
      owner.typeViewer.refresh();
      owner.updateButtons();
   }
}
