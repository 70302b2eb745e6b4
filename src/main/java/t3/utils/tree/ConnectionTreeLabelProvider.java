/*
 * Gives each element of the connection tree its label text and icon. getText reuses getStyledText,
 * so plain and styled viewers show the same name. getImage picks the icon by the node's type and
 * falls back to the collection icon for anything else.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.ViewTreeNode;

/**
 * Labels of a tree of connections: the node's name with the icon of a server, a database, a view
 * or a collection; nodes whose content could not be read are greyed.
 */
public class ConnectionTreeLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        // An element that is no tree node, such as a placeholder, shows through String.valueOf, so
        // a null element reads as the text null.
        if (!(element instanceof ConnectionTreeNode)) {
            return new StyledString(String.valueOf(element));
        }
        ConnectionTreeNode node = (ConnectionTreeNode) element;
        // An unavailable node keeps its name but takes the qualifier style, the look JFace gives
        // secondary text.
        return node.isUnavailable()
                ? new StyledString(node.getDisplayName(), StyledString.QUALIFIER_STYLER)
                : new StyledString(node.getDisplayName());
    }

    @Override
    public String getText(Object element) {
        // Drops the styling from the styled text, so the name always matches the styled label.
        return getStyledText(element).getString();
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ConnectionNode) {
            return ImageRegistry.getImage(IconName.Server);
        }
        if (element instanceof DatabaseNode) {
            return ImageRegistry.getImage(IconName.Database);
        }
        // Anything that is not a connection, database or view gets the collection icon, even an
        // element that is no tree node.
        if (element instanceof ViewTreeNode) {
            return ImageRegistry.getImage(IconName.View);
        }
        return ImageRegistry.getImage(IconName.Collection);
    }
}
