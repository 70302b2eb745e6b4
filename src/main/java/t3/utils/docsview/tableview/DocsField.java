package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import app.utils.document.DocNode;
import app.utils.document.FieldType;

/**
 * One column of a table panel: a field of the rows' documents, the index of array elements, or
 * the elements' values themselves.
 */
public final class DocsField {

    /**
     * What the column shows.
     */
    public enum Kind {
        /** A field of the rows. */
        FIELD,
        /** The _id field of documents. */
        ID,
        /** The position of array elements. */
        ARRAY_INDEX,
        /** The array elements themselves, when they are not documents. */
        ARRAY_VALUE;

        public boolean isIdColumn() {
            return this == ID;
        }

        public boolean isArrayIndex() {
            return this == ARRAY_INDEX;
        }

        public boolean isArrayValueColumn() {
            return this == ARRAY_VALUE;
        }
    }

    /**
     * Reads a column from a row: the cell's node, or, with no row, the column's {@link ColumnKey},
     * by which columns are ordered and their saved order is kept.
     */
    public interface Accessor {
        Object read(DocsRow row);
    }

    /**
     * Decides whether a cell of the column can be edited in place.
     */
    public interface EditPolicy {
        boolean canEdit(DocsField field, DocsRow row);
    }

    /**
     * One step of the path from a row's document to the field.
     */
    public static final class Segment {
        private final String name;
        private final FieldType type;

        Segment(String name, FieldType type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public Optional<FieldType> getType() {
            return Optional.ofNullable(type);
        }
    }

    /**
     * The path from a row's document to the field, outermost step first; a field of the
     * documents themselves has a single step.
     */
    public static final class Path {
        private final List<Segment> children;

        Path(List<Segment> children) {
            this.children = Collections.unmodifiableList(children);
        }

        public List<Segment> getChildren() {
            return children;
        }
    }

    /**
     * Only leaf values are edited in place: the index and _id columns never, a field missing from a
     * document always (it is created), an embedded document or array never (those have their own
     * dialogs).
     */
    private static final EditPolicy DEFAULT_POLICY = (field, row) -> {
        if (row == null || field.kind == Kind.ARRAY_INDEX || field.kind == Kind.ID) {
            return false;
        }
        // A field column has cells only in document rows, the value column only in the others.
        if ((field.kind == Kind.FIELD) != CellValue.isDocument(row.getNode())) {
            return false;
        }
        return field.getValue(row).map(DocNode::isLeafType).orElse(true);
    };

    private final String name;
    private final FieldType fieldType;
    private final Kind kind;
    private final Path subFields;

    /**
     * @param prefix the path from the documents to the rows of the panel
     */
    DocsField(String name, FieldType fieldType, Kind kind, List<Segment> prefix) {
        this.name = name;
        this.fieldType = fieldType;
        this.kind = kind;
        List<Segment> path = new ArrayList<>(prefix);
        if (kind == Kind.FIELD || kind == Kind.ID) {
            path.add(new Segment(name, fieldType));
        }
        this.subFields = new Path(path);
    }

    public String getName() {
        return name;
    }

    /**
     * The type of the column's values, as found in the first row that has one; null when unknown.
     */
    public FieldType getFieldType() {
        return fieldType;
    }

    public Kind getField() {
        return kind;
    }

    public Accessor getAccessor() {
        return row -> row == null ? new ColumnKey(name, fieldType) : getValue(row).orElse(null);
    }

    public EditPolicy getEditPolicy() {
        return DEFAULT_POLICY;
    }

    public Path getSubFields() {
        return subFields;
    }

    /**
     * The node the row holds for this column; empty for the index column and for rows without
     * the field.
     */
    public Optional<DocNode> getValue(DocsRow row) {
        if (row == null) {
            return Optional.empty();
        }
        switch (kind) {
        case ARRAY_INDEX:
            return Optional.empty();
        case ARRAY_VALUE:
            return CellValue.isDocument(row.getNode()) ? Optional.empty() : Optional.of(row.getNode());
        default:
            return Optional.ofNullable(row.getNode().findChild(name));
        }
    }

    /**
     * The text of a cell that has no node: the element's position in its array (its name) for the
     * index column, empty otherwise.
     */
    public String getText(DocsRow row) {
        if (kind == Kind.ARRAY_INDEX && row != null) {
            return row.getNode().getName();
        }
        return "";
    }

    @Override
    public String toString() {
        return name;
    }
}
