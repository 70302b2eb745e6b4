/*
 * Tree node for one catalog: its text is the catalog name, and expanding it asks the provider for
 * that catalog's schemas and turns each name into a SchemaNode.
 */
package t3.utils.export.tree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * List all schemas in a catalog.
 */
class CatalogNode extends TreeNodeBase {
    private final String catalogName;
    final ExportTreeModel owner;

    public CatalogNode(ExportTreeModel o, String catalogName) {
        super(o);
        owner = o;
        this.catalogName = catalogName;
    }

    @Override
    public String getText() {
        return catalogName;
    }

    @Override
    public List loadChildren(DpiScale provider) {
        List r = null;
        List<String> schemas = provider.listSchemas(catalogName);
        // Each child keeps this catalog's name, so its own lookups stay scoped to the same
        // catalog.
        r = schemas.stream().map(e -> new SchemaNode(owner, catalogName, e)).collect(Collectors.toList());

        return r;
    }

    @Override
    public Image getImage() {
        return ExportTreeModel.containerIcon.get();
    }
}
