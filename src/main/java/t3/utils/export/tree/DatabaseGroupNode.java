/*
 * Node without text or icon whose children are one DatabaseNode per database name from the
 * provider; loading, caching and filtering of that list happen in TreeNodeBase.getChildren.
 */
package t3.utils.export.tree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * A node to show databases in a server
 */
class DatabaseGroupNode extends TreeNodeBase {

    final ExportTreeModel owner;

    DatabaseGroupNode(ExportTreeModel owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public List loadChildren(DpiScale provider) {
        List r = null;
        List<String> databases = provider.listDatabases();
        r = databases.stream().map(e -> new DatabaseNode(owner, e)).collect(Collectors.toList());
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
