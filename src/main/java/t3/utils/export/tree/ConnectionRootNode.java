/*
 * Top node of the export tree; it shows no text or icon and loads one CatalogNode per catalog name
 * the provider lists, in the provider's order.
 */
package t3.utils.export.tree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Root node of {@link ExportTree} tree
 *
 */
class ConnectionRootNode extends TreeNodeBase {

    final ExportTreeModel owner;

    ConnectionRootNode(ExportTreeModel o) {
        super(o);
        owner = o;
    }

    @Override
    public List loadChildren(DpiScale provider) {
        List r = null;
        List<String> catalogs = provider.listCatalogs();
        // Each child gets this node's model, which TreeNodeBase reads for filtering.
        r = catalogs.stream().map(e -> new CatalogNode(owner, e)).collect(Collectors.toList());
        return r;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
