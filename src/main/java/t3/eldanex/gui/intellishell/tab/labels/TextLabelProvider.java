/*
 * Column label provider whose cell text is the element's tooltip string rather than its label.
 * Elements must be UnitLabelProvider instances, and the foreground stays at its default.
 */
package t3.eldanex.gui.intellishell.tab.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.scripts.UnitLabelProvider;

public class TextLabelProvider extends ColumnLabelProvider {


    @Override
    public String getText(Object element) {
        var x = ((UnitLabelProvider) element);
        return x.getTooltip();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }

}
