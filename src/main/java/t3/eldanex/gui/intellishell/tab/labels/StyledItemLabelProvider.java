/*
 * Column label provider for styled cell rendering: the cell shows each element's styled label and
 * the tooltip shows its description. Every element must be a UnitLabelProvider, or the cast fails.
 */
package t3.eldanex.gui.intellishell.tab.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.scripts.UnitLabelProvider;

public class StyledItemLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
    @Override

    public String getToolTipText(Object element) {
        var x = ((UnitLabelProvider) element);
        return x.getDescription();
    }

    @Override
    public Color getForeground(Object element) {
        // Keeps the default foreground colour.
        return super.getForeground(element);
    }

    @Override
    public StyledString getStyledText(Object element) {
        var x = ((UnitLabelProvider) element);
            return x.getStyledLabel();
    }
}
