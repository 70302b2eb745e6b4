package app.utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.sqlexport.schema.ArraySchema;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * The schema of a sample of documents (the fields the data masking editor lists), and the field
 * paths of a document.
 */
public final class SqlExportFactory {

    private SqlExportFactory() {
    }

    /**
     * The schema of the documents as one root field named after the collection.
     *
     * @param withFields whether the fields of embedded documents are listed too
     * @param withItems whether the element types of arrays are listed too
     * @param allDocuments whether the fields of every document are merged, rather than those of
     *            the first document only
     */
    public static SchemaField buildSchema(String name, List documents, boolean withFields, boolean withItems,
            boolean allDocuments) {
        SchemaField root = new SchemaField(null, name, ObjectSchema.create());
        for (Object document : documents) {
            SchemaType type = SchemaField.buildType(root, (DocNode) document, withFields, withItems);
            if (type instanceof FieldContainerSchema) {
                merge((FieldContainerSchema) root.getType(), ((FieldContainerSchema) type).getFields());
            }
            if (!allDocuments) {
                break;
            }
        }
        return root;
    }

    /** The CSV import's name for {@link #buildSchema}. */
    public static SchemaField inferSchema(String name, List documents, boolean withFields, boolean withItems,
            boolean allDocuments) {
        return buildSchema(name, documents, withFields, withItems, allDocuments);
    }

    /**
     * Adds the fields to the container: a field already there with the same name and type takes
     * the sub-fields and element types of the new one instead; one of another type is added
     * beside it.
     */
    private static void merge(FieldContainerSchema container, List<SchemaField> fields) {
        for (SchemaField field : fields) {
            SchemaField existing = null;
            for (SchemaField candidate : container.getFields()) {
                if (candidate.getName().equals(field.getName()) && candidate.getType().equals(field.getType())) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                container.getFields().add(field);
            } else if (existing.getType() instanceof FieldContainerSchema) {
                merge((FieldContainerSchema) existing.getType(), ((FieldContainerSchema) field.getType()).getFields());
            } else if (existing.getType() instanceof ArraySchema) {
                ((ArraySchema) existing.getType()).getItemTypes().addAll(((ArraySchema) field.getType()).getItemTypes());
            }
        }
    }

    /**
     * The dotted paths of the fields of the document, embedded documents' fields included.
     */
    public static Set<String> getPaths(DocNode document) {
        Set<String> paths = new LinkedHashSet<>();
        addPaths(document, "", paths);
        return paths;
    }

    private static void addPaths(DocNode node, String prefix, Set<String> paths) {
        for (Object child : node.getChildren()) {
            DocNode field = (DocNode) child;
            String path = prefix + field.getName();
            paths.add(path);
            if (field.getType() == FieldType.OBJECT || field.getType() == FieldType.DOCUMENT) {
                addPaths(field, path + ".", paths);
            }
        }
    }
}
