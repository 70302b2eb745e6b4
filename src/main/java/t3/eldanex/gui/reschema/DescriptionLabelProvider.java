/*
 * Shows each row's long configuration description. It assumes every row element is a TabEntry,
 * whose data config supplies the text.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DescriptionLabelProvider extends ColumnLabelProvider
{
    final ReschemaTab panel;

    DescriptionLabelProvider(ReschemaTab panel)
    {
        this.panel = panel;
    }

    @Override
    public String getText(Object obj)
    {
        TabEntry unit = (TabEntry)obj;

        return unit.getData().getConfig().toLongDescription();
    }
}
