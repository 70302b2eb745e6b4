/*
 * Maps each element of a document array to its own SQL row, with an integer index column holding
 * the element's position. One child mapping is kept per element schema type. A lookup table from
 * type to child name lets each element be sent to the child for its runtime type. Children come
 * from the array schema's item types or from a saved map. collectFields must run before rows are
 * read, because it creates the index column that readBound fills.
 */
package app.utils.sqlexport.mongomappings;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlValue;
import app.utils.TextUtils;
import app.utils.document.ArrayField;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.sqlexport.schema.ArraySchema;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;

/**
 * Maps each element of an array to a separate row. An index column holds the
 * position of the element within the array.
 */
public class ArrayRowsMapping extends FieldMappingGroup {

    private String indexColumnName;
    private SqlColumn indexColumn;

    /**
     * Maps an element schema type to the name of the child that handles it. It is filled when a
     * child is added or loaded and cleared by type on removal. Because the key is the type, adding
     * a second child of the same type replaces the earlier entry.
     */
    Map<SchemaType, String> elementNames = new HashMap<>();

    public ArrayRowsMapping(SchemaField column) {
        super(column);
    }

    public ArrayRowsMapping(ArrayRowsMapping other) {
        super(other);
        indexColumnName = other.indexColumnName;
    }

    @Override
    public ArrayRowsMapping copy() {
        return new ArrayRowsMapping(this);
    }

    @Override
    public List<SchemaField> getDefinitions() {
        // Builds one field per item type of the array schema, named after that type's field type
        // and sorted by name.
        SchemaField arrayField = getColumn();
        Set<SchemaType> itemTypes = ((ArraySchema)arrayField
                .getType()).getItemTypes();
        List<SchemaField> list = itemTypes.stream()
                .map(t -> new SchemaField(arrayField, typeName(t), t, true))
                .sorted(Comparator.comparing(SchemaField::getName))
                .collect(Collectors.toList());
        return list;
    }

    @Override
    public void handleEvent(ObjectStorageMode mode) {
        createChildren(mode);
    }

    protected void copyFrom(ArrayRowsMapping other) {
        indexColumnName = other.indexColumnName;
    }

    @Override
    protected void initFromOther(FieldMapping fieldMapping) {
        // Copying from another array-to-rows mapping keeps its index column name; any other kind
        // of source falls back to "INDEX".
        if (fieldMapping instanceof ArrayRowsMapping) {
            copyFrom((ArrayRowsMapping) fieldMapping);
        } else {
            indexColumnName = "INDEX";
        }
    }

    public String getIndexColumnName() {
        return indexColumnName;
    }

    /**
     * Changes the name and then notifies listeners; assignIndexColumnName on its own does not
     * notify.
     */
    public void setIndexColumnName(String name) {
        assignIndexColumnName(name);
        notifyChanged();
    }

    protected void assignIndexColumnName(String name) {
        indexColumnName = name;
    }

    @Override
    protected void collectFields(List list) {
        // Creates the INT32 index column in this mapping's table before any child adds its
        // columns, and keeps it for readBound.
        indexColumn = getTable().addColumn(indexColumnName,
                SqlType.INT32, new SqlObject(SqlType.INT32));

        for (FieldMapping item : getChildren()) {
            item.collectElements(list);
        }
    }

    @Override
    protected LoadResult readBound(SqlRecordSession session,
            DocNode event)
    {
        // A null array, or a false result from warnAndSkip, yields an empty result with no rows.
        LoadResult resultRow = LoadResult.empty();

        if (isNullValue(event)) {
            // nothing to read for a null array
        } else {
            if (!warnAndSkip(session, event)) {
                return resultRow;
            }

            // Each element yields at most one combined row set. Null elements, and elements whose
            // type has no registered child, are logged and skipped, so their index values are
            // missing from the output.
            List<DocNode> list = ((ArrayField) event).getElements();
            for (int i = 0; i < list.size(); i++) {
                LoadResult rowLink = evaluateChild(session, event);
                LoadResult rows;
                DocNode element = list.get(i);
                if (element == null) {
                    session.getLog().info("Element at index " + i + " is 'null'. Skipping it.");
                    continue;
                }
                SchemaField listItemField = getParent().getColumn();
                // The element's type is built at runtime against the parent's column and looked up
                // in elementNames, which matches on the type alone.
                SchemaType elementType = SchemaField.buildType(listItemField, element, false, false);
                String elementPath = elementNames.get(elementType);
                FieldMapping elementChild = null;
                if (elementPath != null) {
                    elementChild = getChildByPath((TextUtils.split(elementPath, "\\.")));
                }

                if (elementChild != null) {
                    rows = elementChild.read(session, element);
                } else {
                    FieldType type = elementType.getFieldType();
                    session.getLog().warn("Element at index "+ i +" has unexpected type '" + type + "'. Skipping it.");
                    continue;
                }

                // Stores the element's zero-based position. For the array [7, null, 9], rows get
                // INDEX 0 and 2, and position 1 is skipped as null.
                SqlType type = indexColumn.getSqlType();
                SqlValue value = new SqlValue(type, i);
                rows = rows.combine(LoadResult.of(SqlRow.of(value, indexColumn)));

                // The rows for each element are combined with the parent link result and then
                // appended, so each element adds its own row set.
                resultRow = resultRow.append(rowLink.combine(rows));
            }
        }

        return resultRow;
    }

    @Override
    public boolean canHaveChildren() {
        return true;
    }

    @Override
    public FieldMapping getDefaultChild() {
        // A new default child is a number field with a unique name derived from the "field"
        // prefix, attached to this mapping as its parent element.
        String columnName = uniqueName("field");
        FieldMapping child = FieldMapping.forColumn(
                new SchemaField(null, columnName, ScalarSchemaType.numberType));
        child.setParentElement(this);
        return child;
    }

    @Override
    protected boolean addChildAfter(FieldMapping child, FieldMapping previous) {
        // The type-to-name entry is recorded only when the superclass accepts the child, so a
        // rejected child leaves elementNames unchanged.
        if (!super.addChildAfter(child, previous)) {
            return false;
        }

        SchemaField schemaField = child.getColumn();
        SchemaType type = schemaField.getType();
        String elementPath = schemaField.getName();
        elementNames.put(type, elementPath);

        return true;
    }

    @Override
    public boolean acceptsChild(FieldMapping fieldMapping) {
        return true;
    }

    @Override
    protected boolean removeChildInternal(FieldMapping child) {
        // The type entry is removed only after a successful removal.
        if (!super.removeChildInternal(child)) {
            return false;
        }

        SchemaField field = child.getColumn();
        SchemaType type = field.getType();
        elementNames.remove(type);

        return true;
    }

    @Override
    public boolean canMoveUp(FieldMapping element) {
        return false;
    }

    @Override
    public boolean canMoveDown(FieldMapping element) {
        return false;
    }

    private String typeName(SchemaType type) {
        // The type's field type string serves as both the child's name and its lookup key, so
        // getDefinitions and createChildren agree on names.
        return type.getFieldType().toString();
    }

    private void createChildren(ObjectStorageMode mode) {
        SchemaField parent = getColumn();
        ArraySchema arraySchema = (ArraySchema) parent.getType();
        Set<SchemaType> types = arraySchema.getItemTypes();
        // Scalar, object and nested array item types each get a matching child mapping, and any
        // other schema type is ignored. Each child is appended before its embed mode is applied.
        // Object and array children then receive the same storage mode event, which builds their
        // own children recursively.
        for (SchemaType itemType:types) {
            String name = typeName(itemType);
            if (itemType instanceof ScalarSchemaType) {
                ScalarSchemaType scalarType = (ScalarSchemaType) itemType;
                SchemaField itemField = new SchemaField(parent, name, scalarType, true);
                ValueMapping dataField = new ValueMapping(itemField);
                appendChildAtEnd(dataField);
                applyEmbedMode(dataField, mode);
            } else if (itemType instanceof ObjectSchema) {
                ObjectSchema objectType = (ObjectSchema) itemType;
                SchemaField itemField = new SchemaField(parent, name, objectType, true);
                ObjectMapping objectMapping = new ObjectMapping(itemField);
                appendChildAtEnd(objectMapping);
                applyEmbedMode(objectMapping, mode);
                objectMapping.handleEvent(mode);
            } else if (itemType instanceof ArraySchema) {
                ArraySchema nestedType = (ArraySchema) itemType;
                SchemaField itemField = new SchemaField(parent, name, nestedType, true);
                ArrayRowsMapping arrayItem = new ArrayRowsMapping(itemField);
                appendChildAtEnd(arrayItem);
                applyEmbedMode(arrayItem, mode);
                arrayItem.handleEvent(mode);
            }
        }
    }

    @Override
    public MappingValidator getValidator() {
        return new ArrayRowKeyRule(this);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_ROWS.name());
        // The index column name is saved under "requestedIndexColumnName", which loadFromMap reads
        // back.
        map.put("requestedIndexColumnName", indexColumnName);
        return map;
    }

    @Override
    protected void loadFromMap(Map map) {
        // The superclass loads the children first, so the type-to-name table can then be rebuilt
        // from them.
        super.loadFromMap(map);

        indexColumnName = (String) map.get("requestedIndexColumnName");

        for (FieldMapping item : getChildren()) {
            SchemaType elementType = item.getColumn().getType();
            String elementPath = item.getColumn().getName();
            elementNames.put(elementType, elementPath);
        }
    }

    public static ArrayRowsMapping load(FieldMappingGroup document,
            Map map)
    {
        SchemaField column = FieldMapping.columnFromMap(document, map);
        ArrayRowsMapping instance = new ArrayRowsMapping(column);
        // The parent group is set before loadFromMap, so loading can already see the parent.
        instance.setParentGroup(document);
        instance.loadFromMap(map);
        return instance;
    }
}
