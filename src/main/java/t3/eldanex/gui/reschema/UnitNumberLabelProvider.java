package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class UnitNumberLabelProvider extends ColumnLabelProvider
{
    final ReschemaTab panel;

    UnitNumberLabelProvider(ReschemaTab panel)
    {
        this.panel = panel;
    }

    /**
     * The element must be a TabEntry; the column shows its unit number.
     */
    @Override
    public String getText(Object obj)
    {
        return "#" + ((TabEntry) obj).getIndex();
    }
}
