/*
 * Label provider for the name column of a ListTableComposite that forwards font, image and text to
 * a delegate. After every cell update it re-fits that column to its content and lays out the table
 * pane again.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

class AutoWidthLabelProvider extends ColumnLabelProvider {

	final ColumnLabelProvider delegate;
	final ListTableComposite tablePane;

	AutoWidthLabelProvider(ListTableComposite tablePane, ColumnLabelProvider delegate) {
		this.tablePane = tablePane;
		this.delegate = delegate;
	}

	@Override
	public Font getFont(Object element) {
		return delegate.getFont(element);
	}

	@Override
	public Image getImage(Object element) {
		return delegate.getImage(element);
	}

	@Override
	public String getText(Object element) {
		return delegate.getText(element);
	}

	@Override
	public String getToolTipText(Object element) {
		return super.getToolTipText(element);
	}

	@Override
	public void update(ViewerCell cell) {
		super.update(cell);

		// pack sizes the column to fit its content. That width becomes the minimum of a resizable
		// column with weight 100, so the column can grow but not shrink below its text.
		tablePane.nameColumn.pack();
		int newWidth = tablePane.nameColumn.getWidth();
		tablePane.columnLayout.setColumnData(tablePane.nameColumn, new ColumnWeightData(100, newWidth, true));

		tablePane.layout(true, true);
	}

}
