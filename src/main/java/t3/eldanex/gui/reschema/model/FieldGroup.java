/*
 * Roots a target collection's field tree. The node is named after the collection, labelled with
 * its display path and has an empty path, so a top-level field's path is its own name.
 * getChangeDescriptions walks the tree depth first, parent before children, and turns each field
 * into zero, one or two descriptions. toMap and fromMap write and read the tree, and toFieldMap
 * copies it by a round trip through them.
 */
package t3.eldanex.gui.reschema.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Strings;

import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.changes.ChangeDescription;

/**
 * The root of a target collection's field tree.
 */
public class FieldGroup extends DataNode {
    protected final CollectionRef collectionRef;

    public FieldGroup(CollectionRef collectionRef) {
        super(collectionRef.getCollection());
        this.collectionRef = collectionRef;
    }

    @Override
    public CollectionRef getCollectionRef() {
        return collectionRef;
    }

    @Override
    public FieldGroup getGroup() {
        return this;
    }

    @Override
    public String getLabel() {
        return collectionRef.getDisplayPath();
    }

    @Override
    public boolean isContainer() {
        // Always a container, so a collection with no fields still counts as one.
        return true;
    }

    @Override
    public String getPath() {
        // With this empty path, FieldNode.getPath gives a top-level field "address" the path
        // "address" and its child "city" the path "address.city".
        return "";
    }

    /** A deep copy of the tree, e.g. for the undo history. */
    public FieldGroup toFieldMap() {
        return fromMap(toMap());
    }

    /**
     * What the Reschema does to make this collection, field by field in tree order: fields added
     * without a source, renamed or moved fields, changed types and generated keys.
     */
    public List<ChangeDescription> getChangeDescriptions() {
        List<ChangeDescription> changes = new ArrayList<>();
        describe(this, changes);
        return changes;
    }

    private void describe(DataNode node, List<ChangeDescription> changes) {
        for (FieldNode field : node.getFields()) {
            String path = field.getPath();
            // A foreign key is tested first because its source path is null, which would otherwise
            // describe it as an added field.
            if (field instanceof ForeignKeyNode) {
                changes.add(new ChangeDescription(collectionRef, path, "Add key " + path + " linking to "
                        + ((ForeignKeyNode) field).getReference().getDisplayPath()));
            } else if (Strings.isNullOrEmpty(field.getSourcePath())) {
                changes.add(new ChangeDescription(collectionRef, path, "Add field " + path));
            } else if (!field.getSourcePath().equals(path)) {
                // Example: a field with source path "city" placed under "address" has the path
                // "address.city" and gives "Move city to address.city". A field still at its
                // source path gives nothing here.
                changes.add(new ChangeDescription(collectionRef, path, "Move " + field.getSourcePath() + " to " + path));
            }
            // This is checked apart from the branch above, so one field can give two descriptions.
            if (field.getFieldType() != FieldType.UNKNOWN) {
                changes.add(new ChangeDescription(collectionRef, path, "Change type of " + path + " to "
                        + field.getFieldType().getDescription()));
            }
            describe(field, changes);
        }
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("kind", "group");
        map.put("collection", collectionRef.toMap());
        map.put("children", childrenToMap());
        return map;
    }

    public static FieldGroup fromMap(Map map) {
        // A "root" map is handed to CollectionRootNode, so a copy or reload of an unwound
        // collection keeps its source field.
        if ("root".equals(map.get("kind"))) {
            return CollectionRootNode.fromMap(map);
        }
        FieldGroup group = new FieldGroup(CollectionRef.fromMap((Map) map.get("collection")));
        // Children are read after the group exists, so add can set each one's parent to it.
        group.childrenFromMap(map);
        return group;
    }
}
