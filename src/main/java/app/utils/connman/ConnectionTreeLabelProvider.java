/*
 * Supplies tooltips, icons and text for the connection tree. A resource node's icon is a colour
 * swatch taken from its metadata, overlaid with a folder, lock, SQL-connection or plain connection
 * icon. A query node uses its own icon, and any other element falls back to the parent provider.
 * Nodes that wrap a Connection2 get their tooltip from the panel's filter.
 */
package app.utils.connman;

import java.util.function.Function;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.share.ui.SharedItem;
import app.query.tree.AsyncResultNode;
import app.query.tree.ConnectionNode;
import app.query.tree.QueryNode;
import app.query.tree.ResourceNode;
import app.query.tree.TreeNode;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.gui.SharedImages;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class ConnectionTreeLabelProvider extends ConnectionLabelProvider {
    final ConnectionTreePanel provider;

    <T> ConnectionTreeLabelProvider(ConnectionTreePanel panel, Function<T, String> dataExtractor) {
        super(panel, dataExtractor);
        this.provider = panel;
    }

    @Override
    public String getToolTipText(Object col) {
        if (col instanceof ResourceNode) {
            SharedItem item = ((ResourceNode) col).getResource();
            // A node without a resource yields null here, which fails the type check below and
            // falls through to the default tooltip.
            Object element = item != null ? item.getResourceChoice() : null;
            if ((element instanceof Connection2)) {
                return this.provider.filter.getTooltip((Connection2) element);
            }
        }

        return super.getToolTipText(col);
    }

    @Override
    public Image getImage(Object element) {
        if ((element instanceof QueryNode)) {
            return ImageRegistry.getImage(((QueryNode) element).getIcon());
        }
        if ((element instanceof ResourceNode)) {
            ResourceNode n = (ResourceNode) element;
            // The swatch is 20 by 16 pixels; when the metadata colour resolves to no colour, img
            // stays null and is passed to overlay unchanged.
            Color c = MetadataColors.resolve(n.getMetadata().getColorName()).getColor();
            Image img = null;
            if (c != null) {
                img = SharedImages.createColorImage(c, 20, 16);
            }
            // Folders are checked first, so a folder never gets the lock icon, even when its
            // metadata is read-only.
            if (n.isFolder()) {
                return SharedImages.overlay(img, ImageRegistry.getIconImage(IconName.ConnectionManagerTreeGroup));
            }
            // The lock needs all three conditions: the read-only feature is available, the node is
            // a connection node, and its metadata is marked read-only.
            if ((AppInfo.hasFeature(Feature.READ_ONLY_LOCK)) &&
                    ((n instanceof ConnectionNode)) &&
                    (n.getMetadata().isReadOnly())) {
                return SharedImages.overlay(img, ImageRegistry.getIconImage(IconName.OpenConnectionsTreeConnectionLock));
            }

            return SharedImages.overlay(img, (n instanceof AsyncResultNode) ?
                    ImageRegistry.getIconImage(IconName.OpenConnectionsTreeSQLConnection) :
                    ImageRegistry.getIconImage(IconName.OpenConnectionsTreeConnection));
        }

        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        // Elements that are not tree nodes get an empty label rather than null.
        return (element instanceof TreeNode) ? ((TreeNode) element).getName() : "";
    }
}
