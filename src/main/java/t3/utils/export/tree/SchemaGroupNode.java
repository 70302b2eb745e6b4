package t3.utils.export.tree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Allows to group objects by object type. For SQL tables,
 * for example, {@code objectType} can be something like {@code TABLE},
 * {@code VIEW}, etc.
 */
class SchemaGroupNode extends TreeNodeBase {
    private final String schemaName;
    final ExportTreeModel owner;

    public SchemaGroupNode(ExportTreeModel owner, String schemaName) {
        super(owner);
        this.owner = owner;
        this.schemaName = schemaName;
    }

    @Override
    public String getText() {
        return schemaName;
    }

    /**
     * The schema name goes first to listObjectTypes with null second. Each ObjectGroupNode then
     * receives it as the catalog name.
     */
    @Override
    public List loadChildren(DpiScale provider) {
        List<String> objectTypes = provider.listObjectTypes(schemaName, null);
        return objectTypes.stream().map(v -> new ObjectGroupNode(owner, schemaName, null, v)).collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return ExportTreeModel.containerIcon.get();
    }
}
