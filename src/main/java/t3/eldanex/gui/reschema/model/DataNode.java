package t3.eldanex.gui.reschema.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.CollectionRef;

/**
 * A node of a Reschema target tree: a target collection ({@link FieldGroup}) or one of its
 * fields ({@link FieldNode}). Children are kept in document order.
 */
public abstract class DataNode {
    protected String name;
    protected DataNode parent;
    protected final List<FieldNode> children = new ArrayList<>();

    protected DataNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The text shown for the node; its name unless a subclass says otherwise. */
    public String getLabel() {
        return name;
    }

    public StyledString getStyledText() {
        return new StyledString(getLabel());
    }

    public DataNode getParent() {
        return parent;
    }

    /** Same as {@link #getParent()}. */
    public DataNode getParentNode() {
        return parent;
    }

    /** The path of the source field the node's value comes from; a collection has none (null). */
    public String getSourcePath() {
        return null;
    }

    /** The children, live. */
    public List<FieldNode> getChildren() {
        return children;
    }

    /** Same as {@link #getChildren()}. */
    public List<FieldNode> getFields() {
        return children;
    }

    public boolean isContainer() {
        return !children.isEmpty();
    }

    public boolean isArray() {
        return false;
    }

    /**
     * Whether the node holds several values: an object or an array (the context menu's Flatten
     * and Unwind go by it, as the toolbar's go by isContainer).
     */
    public boolean isMultiValued() {
        return isContainer();
    }

    /** The dotted path of the node within its target collection; empty for the collection. */
    public abstract String getPath();

    /** The target collection the node belongs to, or null for a node not in a tree. */
    public FieldGroup getGroup() {
        DataNode node = this;
        while (node != null && !(node instanceof FieldGroup)) {
            node = node.parent;
        }
        return (FieldGroup) node;
    }

    public CollectionRef getCollectionRef() {
        FieldGroup group = getGroup();
        return group == null ? null : group.getCollectionRef();
    }

    public void add(FieldNode child) {
        child.parent = this;
        children.add(child);
    }

    public void insertAt(FieldNode child, int index) {
        child.parent = this;
        children.add(index, child);
    }

    public void remove(FieldNode child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    /** Same as {@link #remove(FieldNode)}. */
    public void removeChild(FieldNode child) {
        remove(child);
    }

    public void clearChildren() {
        for (FieldNode child : children) {
            child.parent = null;
        }
        children.clear();
    }

    /**
     * Adds a field copied from a field of the scanned source, with all of its sub-fields. A field
     * whose values were arrays becomes an array field.
     *
     * @param fieldTypes for each source path, the share of each type among the scanned values
     * @return the new field
     */
    public ExpressionNode addFromDocument(Map<String, Map<FieldType, Double>> fieldTypes, DocNode source) {
        ExpressionNode field = new ExpressionNode(source.getName(), FieldType.UNKNOWN, source.getPath());
        Map<FieldType, Double> types = fieldTypes.get(source.getPath());
        field.setArray(types != null && types.containsKey(FieldType.ARRAY));
        add(field);
        for (DocNode child : (List<DocNode>) source.getChildren()) {
            field.addFromDocument(fieldTypes, child);
        }
        return field;
    }

    /** The node and its children as a map, read back by {@link #fromMap(Map)}. */
    public abstract Map toMap();

    protected List childrenToMap() {
        List list = new ArrayList();
        for (FieldNode child : children) {
            list.add(child.toMap());
        }
        return list;
    }

    protected void childrenFromMap(Map map) {
        for (Map child : (List<Map>) map.get("children")) {
            add((FieldNode) fromMap(child));
        }
    }

    /** Reads any node written by {@link #toMap()}, by its "kind". */
    public static DataNode fromMap(Map map) {
        switch ((String) map.get("kind")) {
            case "group":
                return FieldGroup.fromMap(map);
            case "root":
                return CollectionRootNode.fromMap(map);
            case "foreignKey":
                return ForeignKeyNode.fromMap(map);
            default:
                return ExpressionNode.fromMap(map);
        }
    }
}
