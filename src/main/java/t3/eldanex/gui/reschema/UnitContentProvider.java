package t3.eldanex.gui.reschema;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The overview's unit table: the input is the tab's list of TabEntry rows, which have no children.
 */
class UnitContentProvider implements ITreeContentProvider
{
    final ReschemaTab panel;

    UnitContentProvider(ReschemaTab panel)
    {
        this.panel = panel;
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
        return ((List) inputElement).toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element)
    {
        return null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
        return false;
    }
}
