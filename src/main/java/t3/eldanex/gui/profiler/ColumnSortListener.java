package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * Sorts the shown page of the profiler table when a column header is clicked. Each click on the
 * same column moves its direction on as DocumentsPanel.nextSortFlag does (none, up, down, none);
 * a click on another column starts that column at up. With no direction the rows go back to load
 * order.
 */
class ColumnSortListener extends SelectionAdapter
{
	final DocumentsPanel panel;

	ColumnSortListener( DocumentsPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		Table table = panel.table;
		if ( table == null || table.isDisposed() || panel.tableViewer == null )
			return;

		TableColumn column = ( TableColumn )e.widget;
		int current = table.getSortColumn() == column ? table.getSortDirection() : SWT.NONE;
		int direction = panel.nextSortFlag( current );

		table.setSortColumn( column );
		table.setSortDirection( direction );

		if ( direction == SWT.NONE )
		{
			panel.tableViewer.setComparator( null );
			return;
		}

		CellLabelProvider provider = panel.tableViewer.getLabelProvider( table.indexOf( column ) );
		if ( provider instanceof ColumnTextProvider )
		{
			panel.tableViewer.setComparator( new ColumnComparator( ( ColumnTextProvider )provider,
					direction == SWT.DOWN ) );
		}
	}

	/**
	 * Orders rows by the column's value: numbers by size, everything else by the text the cell
	 * shows. Rows without the field come first when ascending.
	 */
	static class ColumnComparator extends ViewerComparator
	{
		private final ColumnTextProvider column;
		private final boolean descending;

		ColumnComparator( ColumnTextProvider column, boolean descending )
		{
			this.column = column;
			this.descending = descending;
		}

		@Override
		public int compare( Viewer viewer, Object e1, Object e2 )
		{
			int result;
			Object v1 = valueOf( e1 );
			Object v2 = valueOf( e2 );
			if ( v1 instanceof Number && v2 instanceof Number )
			{
				result = Double.compare( ( ( Number )v1 ).doubleValue(), ( ( Number )v2 ).doubleValue() );
			}
			else if ( v1 == null || v2 == null )
			{
				result = v1 == v2 ? 0 : ( v1 == null ? -1 : 1 );
			}
			else
			{
				result = column.getText( e1 ).compareToIgnoreCase( column.getText( e2 ) );
			}
			return descending ? -result : result;
		}

		private Object valueOf( Object row )
		{
			if ( !( row instanceof RootNode ) )
				return null;
			DocNode node = ( ( RootNode )row ).findChild( column.field.getFieldName() );
			return node == null ? null : node.getValue();
		}
	}
}
