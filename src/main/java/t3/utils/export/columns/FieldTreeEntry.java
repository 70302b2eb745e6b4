/*
 * Models a tree of named fields with check states; subclasses supply the field name, copying, map
 * form and acceptance rules, and fromMap builds the right subclass from a "type" key. Each entry
 * keeps a parent link and an ordered child list, and addChild moves a child out of its old parent
 * and keeps names unique per parent. Paths join names with dots from the top, skipping a
 * blank-named parent, and findByPath walks such a path back down. mergeFrom folds another tree
 * into this one, copying check states at matching paths and adopting the rest as checked custom
 * fields.
 */
package t3.utils.export.columns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.reschema.CheckState;
import org.pmw.tinylog.Logger;

public abstract class FieldTreeEntry {
    protected CheckState checkState;
    protected boolean customField;
    private boolean marked = false;
    private FieldTreeEntry parent;
    /**
     * Children in insertion order; addChild keeps their names unique, setParent does not check.
     */
    private List children = new ArrayList();

    public FieldTreeEntry(CheckState checkState, boolean customField) {
        this.checkState = checkState;
        this.customField = customField;
    }

    public abstract FieldTreeEntry createEntry();

    /**
     * Follows parent links up to the entry without a parent; returns this when already at the top.
     */
    public FieldTreeEntry getRootEntry() {
        return this.parent == null ? this : this.parent.getRootEntry();
    }

    public abstract void setFieldName(String fieldName);

    public abstract String getFieldName();

    public CheckState getCheckState() {
        return this.checkState;
    }

    public void setCheckState(CheckState checkState) {
        this.checkState = checkState;
    }

    public boolean isCustomField() {
        return this.customField;
    }

    public void setCustomField(boolean customField) {
        this.customField = customField;
    }

    /**
     * Returns false and changes nothing when a child of the same name exists; otherwise the child
     * is first taken out of its old parent so it sits in only one list.
     */
    public boolean addChild(FieldTreeEntry child) {
        if (this.findChild(child.getFieldName()) != null) {
            return false;
        } else {
            child.removeFromParent();
            this.children.add(child);
            child.parent = this;
            return true;
        }
    }

    /**
     * Unlike addChild, does not check for a child of the same name; setting the current parent
     * again does nothing.
     */
    public void setParent(FieldTreeEntry parent) {
        if (parent == this.parent) {
            return;
        }
        if (this.parent != null) {
            this.parent.getChildren().remove(this);
        }
        this.parent = parent;
        parent.getChildren().add(this);
    }

    public void removeFromParent() {
        if (this.parent != null) {
            this.parent.getChildren().remove(this);
            this.parent = null;
        }
    }

    public List getChildren() {
        return this.children;
    }

    /**
     * Returns the first child whose name equals the given one, or null.
     */
    public FieldTreeEntry findChild(String name) {
        for (FieldTreeEntry child : (List<FieldTreeEntry>) this.getChildren()) {
            if (!child.getFieldName().equals(name)) continue;
            return child;
        }
        return null;
    }

    public FieldTreeEntry findByPath(String path) {
        FieldTreeEntry current = this;
        // Splits on literal dots and descends one name at a time, e.g. "address.city" finds child
        // address, then its child city; a missing step returns null.
        for (String part : Arrays.stream(path.split("\\.")).toList()) {
            FieldTreeEntry child = current.findChild(part);
            if (child == null) {
                return null;
            }
            current = child;
        }
        return current;
    }

    /**
     * Pre-order depth-first: each child comes before its own descendants; this entry is not
     * included.
     */
    public List getAllDescendants() {
        ArrayList<FieldTreeEntry> descendants = new ArrayList<FieldTreeEntry>();
        for (FieldTreeEntry child : (List<FieldTreeEntry>) this.getChildren()) {
            descendants.add(child);
            descendants.addAll(child.getAllDescendants());
        }
        return descendants;
    }

    /**
     * Entries without children anywhere below this one; this entry itself is never included.
     */
    public List getLeaves() {
        ArrayList<FieldTreeEntry> leaves = new ArrayList<FieldTreeEntry>();
        for (FieldTreeEntry child : (List<FieldTreeEntry>) this.getChildren()) {
            if (!child.hasChildren()) {
                leaves.add(child);
                continue;
            }
            leaves.addAll(child.getLeaves());
        }
        return leaves;
    }

    public List getCheckedLeaves() {
        ArrayList<FieldTreeEntry> checkedLeaves = new ArrayList<FieldTreeEntry>();
        for (FieldTreeEntry child : (List<FieldTreeEntry>) this.getChildren()) {
            // A checked entry with children is not collected itself, but its subtree is still
            // searched.
            if (child.getCheckState() == CheckState.CHECKED && !child.hasChildren()) {
                checkedLeaves.add(child);
            }
            checkedLeaves.addAll(child.getCheckedLeaves());
        }
        return checkedLeaves;
    }

    public FieldTreeEntry getParent() {
        return this.parent;
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    public String getPath() {
        // Example: a blank-named root, child "address" and grandchild "city" give "address.city";
        // a root named "doc" would give "doc.address.city".
        return (this.parent == null || this.parent.getFieldName().isBlank() ? "" : this.parent.getPath() + ".") + this.getFieldName();
    }

    public String getDisplayName() {
        // Example: a custom field "city" shows as "city (custom field)".
        return this.getFieldName() + (this.isCustomField() ? " (custom field)" : "");
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public abstract Map toMap();

    public abstract boolean accepts(FieldTreeEntry entry);

    public static FieldTreeEntry fromMap(Map map) {
        if (map == null) {
            return null;
        }
        FieldTreeEntry entry = null;
        try {
            String type;
            // A missing or null "type" throws and is caught below, giving null; an unknown type
            // does the same.
            if (!map.containsKey("type") || (type = (String)map.get("type")) == null) {
                throw new IllegalStateException();
            }
            if (type.equals("CSVFieldTreeEntry")) {
                entry = CsvFieldTreeEntry.fromCsvMap(map);
            } else if (type.equals("SQLFieldTreeEntry")) {
                entry = ColumnItem.fromMap(map);
            } else {
                throw new IllegalStateException(type);
            }
        }
        catch (Exception e) {
            // Any failure, including one inside the subclass factories, is logged and null is
            // returned.
            Logger.error(e, "Failed to load tree entry");
        }
        return entry;
    }

    // Takes over the check states of known fields and moves unknown fields into this tree as custom fields
    public void mergeFrom(FieldTreeEntry entry) {
        // The descendant list is taken before anything moves, in pre-order, so parents are handled
        // before their children. Descendants of a moved entry move with it; when the loop reaches
        // them, findByPath finds them in this tree and they keep the states set below.
        List allCustomNodes = entry.getAllDescendants();
        for (FieldTreeEntry child : (List<FieldTreeEntry>) allCustomNodes) {
            FieldTreeEntry myNode = this.findByPath(child.getPath());
            if (myNode != null) {
                myNode.setCheckState(child.getCheckState());
                continue;
            }
            // A top-level entry goes straight under this entry; a deeper one goes under this
            // tree's entry at its parent's path.
            FieldTreeEntry targetParent = child.getParent() == child.getRootEntry() ? this : this.findByPath(child.getParent().getPath());
            child.removeFromParent();
            targetParent.addChild(child);
            // Adopted entries and their whole subtree become checked custom fields, whatever state
            // they had before.
            child.setCustomField(true);
            child.setCheckState(CheckState.CHECKED);
            for (FieldTreeEntry childChild : (List<FieldTreeEntry>) child.getAllDescendants()) {
                childChild.setCustomField(true);
                childChild.setCheckState(CheckState.CHECKED);
            }
        }
    }
}
