package t3.utils.docsview.tableview;

import app.utils.docsview.FieldContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import app.utils.document.ArrayField;
import app.utils.document.RichDocument;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;

/**
 * What a table panel shows: the rows of one level of the result (the documents, or the embedded
 * documents or array elements stepped into) and the columns made from their fields. Stepping
 * into a cell or a column gives a new value whose parent is this one, so the breadcrumb can lead
 * back. Only the selection changes after creation.
 */
public final class CellValue {

    /** Name of the column that shows the position of array elements. */
    static final String INDEX_COLUMN = "[index]";
    /** Name of the column that shows array elements that are not documents. */
    static final String VALUE_COLUMN = "[value]";

    /**
     * The columns the user added to the panel and the sort shown on the default column.
     */
    public static final class Spec {
        private final Set<ColumnKey> columnKeys;
        private final SortMode defaultOptions;

        Spec(Collection<ColumnKey> columnKeys, SortMode defaultOptions) {
            this.columnKeys = Collections.unmodifiableSet(new LinkedHashSet<>(columnKeys));
            this.defaultOptions = defaultOptions;
        }

        public Set<ColumnKey> getColumnKeys() {
            return columnKeys;
        }

        public SortMode getDefaultOptions() {
            return defaultOptions;
        }

        public Spec withColumnKeys(Collection<ColumnKey> keys) {
            return new Spec(keys, defaultOptions);
        }
    }

    private static final Spec DEFAULT_SPEC = new Spec(Collections.emptyList(), SortMode.Natural);

    private final CellValue parent;
    private final DocNode value;
    private final String displayName;
    private final FieldType fieldType;
    private final List<DocNode> rowNodes;
    private final List<DocsField.Segment> prefix;
    private final Spec spec;
    private final List<DocsRow> rows = new ArrayList<>();
    private final List<DocsField> fields = new ArrayList<>();
    private DataSourceSelection selection = DataSourceSelection.empty();

    private CellValue(CellValue parent, DocNode value, String displayName, FieldType fieldType,
            List<DocNode> rowNodes, List<DocsField.Segment> prefix, Spec spec) {
        this.parent = parent;
        this.value = value;
        this.displayName = displayName;
        this.fieldType = fieldType;
        this.rowNodes = rowNodes;
        this.prefix = prefix;
        this.spec = spec;
        for (DocNode node : rowNodes) {
            rows.add(new DocsRow(node));
        }
        buildFields();
    }

    /**
     * The top level of a result: the documents of a result document, or the given node itself.
     */
    public static CellValue of(DocNode document) {
        List<DocNode> nodes = document instanceof RichDocument
            ? new ArrayList<DocNode>(document.getChildren())
            : expand(document);
        return new CellValue(null, document, document.getName(), document.getType(), nodes,
            Collections.emptyList(), DEFAULT_SPEC);
    }

    /**
     * Documents, objects and the documents of a collection are shown as rows with columns; an
     * array's elements, and any other value, are shown in the value column.
     */
    static boolean isDocument(DocNode node) {
        FieldType type = node.getType();
        return node.isContainer() && type != FieldType.ARRAY;
    }

    private static List<DocNode> expand(DocNode node) {
        if (node.getType() == FieldType.ARRAY) {
            return new ArrayList<DocNode>(node.getChildren());
        }
        List<DocNode> single = new ArrayList<>();
        single.add(node);
        return single;
    }

    private void buildFields() {
        boolean arrayElements = !rowNodes.isEmpty();
        boolean values = false;
        FieldType valueType = null;
        Map<String, FieldType> names = new LinkedHashMap<>();
        for (DocNode node : rowNodes) {
            arrayElements &= node.isArrayElement();
            if (isDocument(node)) {
                for (Object o : node.getChildren()) {
                    DocNode child = (DocNode) o;
                    FieldType known = names.get(child.getName());
                    // The first type other than NULL names the column's type.
                    if (known == null || known == FieldType.NULL) {
                        names.put(child.getName(), child.getType());
                    }
                }
            } else {
                values = true;
                if (valueType == null || valueType == FieldType.NULL) {
                    valueType = node.getType();
                }
            }
        }
        if (arrayElements) {
            fields.add(new DocsField(INDEX_COLUMN, FieldType.NUMBER_INT, DocsField.Kind.ARRAY_INDEX, prefix));
        }
        boolean documents = !rowNodes.isEmpty() && rowNodes.get(0) instanceof RootNode;
        for (Map.Entry<String, FieldType> entry : names.entrySet()) {
            DocsField.Kind kind = documents && "_id".equals(entry.getKey()) ? DocsField.Kind.ID : DocsField.Kind.FIELD;
            fields.add(new DocsField(entry.getKey(), entry.getValue(), kind, prefix));
        }
        for (ColumnKey key : spec.getColumnKeys()) {
            if (!names.containsKey(key.getName())) {
                fields.add(new DocsField(key.getName(), key.getType(), DocsField.Kind.FIELD, prefix));
            }
        }
        if (values) {
            fields.add(new DocsField(VALUE_COLUMN, valueType, DocsField.Kind.ARRAY_VALUE, prefix));
        }
    }

    public Spec getSpec() {
        return spec;
    }

    /**
     * The same rows with other columns; the selection is kept.
     */
    public CellValue withSpec(Spec newSpec) {
        CellValue result = new CellValue(parent, value, displayName, fieldType, rowNodes, prefix, newSpec);
        result.selection = selection;
        return result;
    }

    /**
     * This level built again from its node with no added columns, so documents replaced in the
     * result are shown.
     */
    public CellValue getDefaultValue() {
        if (parent == null) {
            return of(value);
        }
        return new CellValue(parent, value, displayName, fieldType, rowNodes, prefix, DEFAULT_SPEC);
    }

    public List<DocsRow> getRows() {
        return Collections.unmodifiableList(rows);
    }

    public List<DocsField> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public Optional<DocsField> findField(String name) {
        return fields.stream().filter(field -> field.getName().equals(name)).findFirst();
    }

    /**
     * The column of the selection, if there is one.
     */
    public Optional<DocsField> getDefaultField() {
        int index = selection.getColumnIndex();
        return index >= 0 && index < fields.size() ? Optional.of(fields.get(index)) : Optional.empty();
    }

    public DataSourceSelection getSelection() {
        return selection;
    }

    public void setSelection(DataSourceSelection selection) {
        this.selection = selection == null ? DataSourceSelection.empty() : selection;
    }

    /**
     * The row that shows the node, directly or as one of its fields; null when none does.
     */
    public DocsRow rowOf(DocNode node) {
        if (node == null) {
            return null;
        }
        for (DocsRow row : rows) {
            if (row.getNode() == node || node.hasAncestor(row.getNode())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Steps into one cell: an embedded document becomes a single row, an array a row per element.
     */
    public CellValue forNode(DocNode node) {
        List<DocsField.Segment> path = new ArrayList<>();
        for (Object o : node.getPathNodes()) {
            DocNode step = (DocNode) o;
            path.add(new DocsField.Segment(step.getName(), step.getType()));
        }
        return new CellValue(this, node, node.getName(), node.getType(), expand(node), path, DEFAULT_SPEC);
    }

    /**
     * Steps into a whole column: the field's values of the given type in all rows, with the
     * elements of arrays as rows of their own.
     */
    public CellValue childFor(DocsField field, FieldType type) {
        List<DocNode> nodes = new ArrayList<>();
        for (DocsRow row : rows) {
            field.getValue(row)
                .filter(node -> node.getType() == type)
                .ifPresent(node -> nodes.addAll(expand(node)));
        }
        List<DocsField.Segment> path = new ArrayList<>(prefix);
        path.add(new DocsField.Segment(field.getName(), type));
        return new CellValue(this, value, field.getName(), type, nodes, path, DEFAULT_SPEC);
    }

    /**
     * What a selection of this level stands on: the cells of the field in the rows, or the rows
     * themselves when no field is selected.
     */
    public FieldContext getContext(DocsField field, List<DocsRow> selected) {
        List<DocNode> nodes = new ArrayList<>();
        for (DocsRow row : selected) {
            if (field == null) {
                nodes.add(row.getNode());
            } else {
                field.getValue(row).ifPresent(nodes::add);
            }
        }
        return new FieldContext(false, nodes, field != null, field, parent != null);
    }

    public Optional<CellValue> getParentValue() {
        return Optional.ofNullable(parent);
    }

    public CellValue getRootValue() {
        CellValue root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    /**
     * The node this value was made from: the result's document at the top level, the node or the
     * top-level document below it.
     */
    public DocNode getDocument() {
        return value;
    }

    /**
     * The array the selection is in: the selected field's array in the first row, or the array
     * whose elements are the rows.
     */
    public ArrayField arrayFor(DocsField field, List<DocsRow> selected) {
        if (selected == null || selected.isEmpty()) {
            return null;
        }
        DocsRow row = selected.get(0);
        if (field != null) {
            DocNode node = field.getValue(row).orElse(null);
            if (node instanceof ArrayField) {
                return (ArrayField) node;
            }
        }
        DocNode owner = row.getNode().getParent();
        return owner instanceof ArrayField ? (ArrayField) owner : null;
    }

    /**
     * The crumbs from the top level down to this one.
     */
    public List<ResultCell> getBreadcrumbItems() {
        List<ResultCell> items = new ArrayList<>();
        for (CellValue level = this; level != null; level = level.parent) {
            items.add(0, new ResultCell(this, level));
        }
        return items;
    }

    /**
     * The crumbs, followed by one for the selected field when it holds documents or arrays that
     * can be stepped into.
     */
    public List<ResultCell> getBreadcrumbFor(DocsField field) {
        List<ResultCell> items = getBreadcrumbItems();
        if (field != null && field.getFieldType() != null) {
            FieldType type = field.getFieldType();
            if (type == FieldType.OBJECT || type == FieldType.DOCUMENT || type == FieldType.ARRAY) {
                items.add(new ResultCell(this, childFor(field, type)));
            }
        }
        return items;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getValue() {
        return value;
    }

    public FieldType getFieldType() {
        return fieldType;
    }
}
