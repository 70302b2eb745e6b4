/*
 * Supplies styled tree labels by delegating to each DataNode's own getStyledText. Any other
 * element, null included, gets an empty StyledString instead.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.model.DataNode;

class FieldStyledLabelProvider extends StyledNodeLabelProvider
{
    final ReschemaEditor controller;

    FieldStyledLabelProvider(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public StyledString getStyledText(Object element)
    {
        if (element instanceof DataNode) {
            return ((DataNode)element).getStyledText();
        }

        return new StyledString("");
    }
}
