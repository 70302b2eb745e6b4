/*
 * Feeds the target tree from the node model. The viewer input must be an array of FieldGroup
 * roots. Every element below them is a DataNode that reports its own children, parent and
 * container flag.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.reschema.model.DataNode;
import t3.eldanex.gui.reschema.model.FieldGroup;

class FieldTreeContentProvider implements ITreeContentProvider
{
    final ReschemaEditor controller;

    FieldTreeContentProvider(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
        return (FieldGroup[])inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        return ((DataNode)parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element)
    {
        return ((DataNode)element).getParent();
    }

    @Override
    public boolean hasChildren(Object element)
    {
        // Expansion arrows follow isContainer rather than the child count, so an empty container
        // can still show one.
        return ((DataNode)element).isContainer();
    }
}
