/*
 * Groups the tables of one object type under a catalog or schema and loads them as TableNode
 * leaves.
 */
package t3.utils.export.tree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Allows to group different objects using a {@code objectType} string
 *
 */
class ObjectGroupNode extends TreeNodeBase {
    private final String catalogName;
    private final String schemaName;
    /**
     * Read directly by TreeNodeBase, which keeps or drops the group by matching this against the
     * active TableFilter.
     */
    final String objectType;
    final ExportTreeModel owner;

    public ObjectGroupNode(ExportTreeModel owner, String catalogName, String schemaName, String objectType) {
        super(owner);
        this.owner = owner;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.objectType = objectType;
    }

    @Override
    public String getText() {
        return objectType;
    }

    @Override
    public List loadChildren(DpiScale provider) {
        // Either name may be null: DatabaseNode passes no catalog and SchemaGroupNode passes no
        // schema, so the provider gets whichever scope the parent knew.
        List<t3.veltavio.model.SelectedTable> objectTypes = provider.listTables(catalogName, schemaName, objectType);
        return objectTypes.stream().map(v -> new TableNode(owner, v)).collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return ExportTreeModel.objectGroupIcon.get();
    }
}
