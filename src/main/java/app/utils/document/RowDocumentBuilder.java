package app.utils.document;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import convert.veltavio.ConversionOptions;

/**
 * Builds the document of one SQL row from its converted fields. When the options allow
 * sub-documents, a dotted field name ("address.city") puts the field into an embedded document;
 * otherwise the name is kept as it is.
 */
public class RowDocumentBuilder {

    private final ConversionOptions options;

    public RowDocumentBuilder(ConversionOptions options) {
        this.options = options;
    }

    public RootNode build(List<DocField> fields) {
        RootNode root = new RootNode();
        Map<CollectionNode, Map<String, CollectionNode>> subDocuments = new IdentityHashMap<>();
        for (DocField field : fields) {
            CollectionNode parent = root;
            if (options.isAllowSubDocuments()) {
                String[] parts = field.getName().split("\\.");
                for (int i = 0; i < parts.length - 1; i++) {
                    DocNode child = parent.findChild(parts[i]);
                    Map<String, CollectionNode> created = subDocuments.computeIfAbsent(parent, p -> new HashMap<>());
                    if (!(child instanceof CollectionNode)) {
                        child = created.get(parts[i]);
                    }
                    if (!(child instanceof CollectionNode)) {
                        child = new DocObject(parts[i]);
                        parent.addChild(child);
                        created.put(parts[i], (CollectionNode) child);
                    }
                    parent = (CollectionNode) child;
                }
                field.setName(parts[parts.length - 1]);
            }
            parent.addChild(field);
        }
        return root;
    }
}
