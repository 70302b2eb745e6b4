/*
 * Composite holding a table with a visible name column that fills the width, plus a zero-width
 * column that shows empty text. The viewer uses an array content provider and starts with an empty
 * array. Callers set the name column's labels through setLabelProvider and pass an array or
 * collection as input.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.widgets.WidgetFactory2;

public class ListTableComposite extends Composite
{
   private final TableViewer viewer;
   /**
    * This is the composite's layout, so column widths come from the weight data set here rather
    * than fixed pixels.
    */
   final TableColumnLayout columnLayout = new TableColumnLayout();
   final TableColumn nameColumn;
   private final TableViewerColumn nameColumnViewer;

   public ListTableComposite(Composite parent, int style)
   {
      super(parent, style);
      TableColumnLayout layout = this.columnLayout;

      this.setLayout(layout);

      Table table = (Table)WidgetFactory2.SELECTION_TABLE.create(this);

      viewer = new TableViewer(table);

      this.nameColumn = new TableColumn(table, SWT.LEFT);
      this.nameColumnViewer = new TableViewerColumn(viewer, nameColumn);
      // The only other column has weight 0, so weight 100 gives the name column all of the width;
      // the column is also resizable.
      columnLayout.setColumnData(nameColumn, new ColumnWeightData(100, true));

      TableColumn hiddenColumn = new TableColumn(table, SWT.LEFT);
      TableViewerColumn hiddenViewerColumn = new TableViewerColumn(viewer, hiddenColumn);
      // Weight 0, minimum width 0 and not resizable, so this column never takes space.
      columnLayout.setColumnData(hiddenColumn, new ColumnWeightData(0, 0, false));

      hiddenViewerColumn.setLabelProvider(new EmptyLabelProvider(this));

      viewer.setContentProvider(new ArrayContentProvider());
      // Input starts as an empty array until the caller supplies data.
      viewer.setInput(new Object[0]);

   }

   public TableViewer getViewer()
   {
      return viewer;
   }

   public TableColumn getNameColumn()
   {
      return nameColumn;
   }

   public void setLabelProvider(ColumnLabelProvider labelProvider)
   {
      // The given provider is wrapped rather than set directly, and it replaces any earlier
      // provider on the name column.
      nameColumnViewer.setLabelProvider(new AutoWidthLabelProvider(this, labelProvider));
   }

}
