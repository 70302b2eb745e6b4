/*
 * Node for one database, labelled with its name, whose children are the object-type groups listed
 * for that database.
 */
package t3.utils.export.tree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * List all objects grouped in specific database.
 */
class DatabaseNode extends TreeNodeBase {
    private final String databaseName;
    final ExportTreeModel owner;

    public DatabaseNode(ExportTreeModel o, String databaseName) {
        super(o);
        owner = o;
        this.databaseName = databaseName;
    }

    @Override
    public String getText() {
        return databaseName;
    }

    @Override
    public List loadChildren(DpiScale provider) {
        // The database name goes in the second argument with null as the first; each group is
        // built with a null catalog and the database name in its schema slot, which it later
        // passes to listTables.
        List<String> objectTypes = provider.listObjectTypes(null, databaseName);
        return objectTypes.stream().map(v -> new ObjectGroupNode(owner, null, databaseName, v)).collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return ExportTreeModel.containerIcon.get();
    }
}
