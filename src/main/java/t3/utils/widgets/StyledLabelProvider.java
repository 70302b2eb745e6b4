package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

/**
 * Label provider of the option column of a {@link TreeWidget}: the option text of each row, greyed
 * on the rows where the option doesn't apply.
 */
public abstract class StyledLabelProvider extends StyledCellLabelProvider {

    /** Whether the row's option applies, so that its text is shown in the normal colour. */
    protected abstract boolean isLabelEnabled(Object element);

    protected abstract StyledString getStyledText(Object element);

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        StyledString text = getStyledText(element);
        cell.setText(text.getString());
        cell.setStyleRanges(text.getStyleRanges());
        cell.setForeground(isLabelEnabled(element) ? null : cell.getControl().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        super.update(cell);
    }
}
