/*
 * Supplies the styled text and icon for each row of the operations tree; the tree viewer wraps it
 * in a delegating styled cell label provider.
 */
package t3.utils.operations;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationNode;

class OperationLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    public StyledString getStyledText(Object element) {
        // Elements that are not operation nodes get an empty styled string rather than null.
        if(element instanceof OperationNode) {
            return ((OperationNode)element).getLabel();
        } else {
            return new StyledString("");
        }
    }

    @Override
    public Image getImage(Object element) {
        if(element instanceof OperationNode) {
            final Object value = ((OperationNode)element).getValue();
            // Only nodes whose value is an Operation show its icon; anything else falls back to
            // the column provider's default image.
            if(value instanceof Operation) {
                return ((Operation) value).getIcon();
            }
        }
        return super.getImage(element);
    }
}
