/*
 * Column label provider that returns empty text for every element. ListTableComposite uses it for
 * its zero-width column.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EmptyLabelProvider extends ColumnLabelProvider
{
   final ListTableComposite tablePane;

   EmptyLabelProvider(ListTableComposite listTableComposite)
   {
      this.tablePane = listTableComposite;
   }

   @Override
   public String getText(Object element)
   {
      return "";
   }
}
