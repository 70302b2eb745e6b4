package app.utils.docsview;

import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;

/**
 * Draws the focused cell of a table viewer in the selection colours, so keyboard navigation shows
 * which cell an edit starts in.
 */
public class FocusCellStrategy extends FocusCellOwnerDrawHighlighter {

	private boolean multiSelect;

	public FocusCellStrategy(ColumnTableViewer viewer) {
		super(viewer);
	}

	/**
	 * With several rows selected, the focused cell takes the colours of its row, so the whole
	 * selection reads as one.
	 */
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	@Override
	protected Color getSelectedCellBackgroundColor(ViewerCell cell) {
		return multiSelect ? null : super.getSelectedCellBackgroundColor(cell);
	}

	@Override
	protected Color getSelectedCellForegroundColor(ViewerCell cell) {
		return multiSelect ? null : super.getSelectedCellForegroundColor(cell);
	}
}
