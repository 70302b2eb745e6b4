/*
 * Keeps an ordered list of child field mappings plus an index from column name to child, and
 * offers the operations that add, insert, replace, move, remove, look up and serialize those
 * children. The list order drives the export order in emit and the order written by toMap. The
 * name index serves lookups and the duplicate check in checkName. Public mutators call the
 * protected workers and then notifyChanged, so batch operations such as removeChildren can notify
 * once at the end. Subclasses decide which children are accepted, which may move, and which
 * validator applies.
 */
package app.utils.sqlexport.mongomappings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.utils.Messages;
import app.utils.sqlexport.schema.SchemaField;

/**
 * Base class for field mappings which have children.
 */
public abstract class FieldMappingGroup extends FieldMapping {
    private List children = new LinkedList();
    /**
     * Kept in step with children by registerChild and unregisterChildName; a second child under
     * the same name overwrites the entry, so names must stay unique, as checkName enforces.
     */
    private Map childrenByName = new HashMap();

    public FieldMappingGroup(SchemaField schemaField) {
        super(schemaField);
    }

    public FieldMappingGroup(FieldMappingGroup other) {
        super(other);
    }

    @Override
    protected void emit(SqlRecordSession state) {
        // Children export into the same session in list order, so reordering children changes the
        // export order.
        children.forEach((Consumer<FieldMapping>) child -> child.exportTo(state));
    }

    public abstract List getDefinitions();

    public void handleEvent(ObjectStorageMode event) {
    }

    public List<FieldMapping> getChildren() {
        // Read-only view of the live list; changes must go through the mutators so the name index
        // stays in step.
        return Collections.unmodifiableList(children);
    }

    public FieldMapping getChildByName(String name) {
        return (FieldMapping)childrenByName.get(name);
    }

    /**
     * Walks the path one name at a time, and every element but the last must be a
     * FieldMappingGroup to descend. Example: for ["a", "b"], "a" must be a group holding "b";
     * after the loop i is 3, above the size 2, so b is returned. A missing name, a non-group
     * midway or an empty path yields null.
     */
    public FieldMapping getChildByPath(List path) {
        FieldMapping result = null;
        FieldMappingGroup branch = this;

        int i = 1;
        for (String name : (List<String>) path) {
            result = branch.getChildByName(name);
            if (null == result) {
                return null;
            }
            // a path can only be descended if the result is a branch itself,
            // except for the last item
            if (i < path.size()) {
                if (!(result instanceof FieldMappingGroup)) {
                    return null;
                }
                branch = (FieldMappingGroup) result;
            }
            ++i;
        }

        // every path element has been resolved
        if (i > path.size()) {
            return result;
        } else {
            return null;
        }
    }

    public boolean containsChild(FieldMapping child) {
        return childrenByName.containsValue(child);
    }

    public void setChild(String fieldName, FieldMapping child) {
        replaceChild(fieldName, child);
        notifyChanged();
    }

    /**
     * Puts mapping in the slot of the child registered under fieldName, or at the end if none is
     * registered; a null mapping only removes. Example: with [a, b, c], replacing b by d finds
     * index 1, removes b, takes a as predecessor and gives [a, d, c]. At index 0 the predecessor
     * stays null, which addChildAfter treats as the front.
     */
    protected void replaceChild(String fieldName, FieldMapping mapping) {
        FieldMapping previousItem = (FieldMapping)childrenByName.get(fieldName);
        FieldMapping previousFieldCurrentPos = null;
        int index = -1;

        if (null != previousItem) {
            index = children.indexOf(previousItem);
        }

        if (index >= 0) {
            removeChildInternal(previousItem);
        }

        if (index < 0) {
            previousFieldCurrentPos = getLastChild();
        } else if (index > 0) {
            // The index was taken before removal, but the element in front of it has not shifted,
            // so index - 1 still names the old predecessor.
            previousFieldCurrentPos = (FieldMapping)children.get(index - 1);
        }

        if (null != mapping) {
            addChildAfter(mapping, previousFieldCurrentPos);
        }
    }

    protected FieldMapping getLastChild() {
        FieldMapping result = null;
        if (!children.isEmpty()) {
            result = (FieldMapping)children.get(children.size() -1);
        }
        return result;
    }

    /**
     * After adding the node to the children list, register in the name registry.
     */
    protected void registerChild(FieldMapping node) {
        SchemaField schemaField = node.getColumn();
        childrenByName.put(schemaField.getName(), node);
        node.setParentElement(this);
    }

    protected void unregisterChildName(FieldMapping child) {
        SchemaField schemaField = child.getColumn();
        childrenByName.remove(schemaField.getName());
    }

    public abstract boolean canHaveChildren();

    public abstract FieldMapping getDefaultChild();

    /**
     * This is really "add at end"
     */
    public boolean appendChild(FieldMapping child) {
        if (!appendChildAtEnd(child)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    public boolean insertChildAfter(FieldMapping child, FieldMapping preceding) {
        if (!addChildAfter(child, preceding)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    public void appendChildren(List items) {
        insertChildren(items, getLastChild());
        notifyChanged();
    }

    public void insertChildren(List items, FieldMapping insertAfter) {
        // Iterating backwards and always inserting right after insertAfter keeps the given order:
        // [a, b, c] after X ends as X, a, b, c.
        for (int i = items.size() - 1; i >= 0; --i) {
            addChildAfter((FieldMapping) items.get(i), insertAfter);
        }
        notifyChanged();
    }

    protected boolean appendChildAtEnd(FieldMapping child) {
        return addChildAfter(child, getLastChild());
    }

    /**
     * Inserts the given child into this group after the given previous child.
     * If previousChild is null or not in this group, the child is inserted at the beginning.
     */
    protected boolean addChildAfter(FieldMapping child, FieldMapping previousChild) {
        if (children.contains(child)) {
            return false;
        }
        // A child moved from another group is first dropped from that group's index and list, so
        // it is not left listed in two groups.
        FieldMappingGroup previousParent = child.getParent();
        if (null != previousParent) {
            previousParent.unregisterChildName(child);
            previousParent.children.remove(child);
        }
        // Get the index after the previousChild. -1 + 1 = 0
        int pos = children.indexOf(previousChild) + 1;
        if (children.size() >= pos) {
            children.add(pos, child);
        } else {
            children.add(child);
        }
        registerChild(child);
        return true;
    }

    public abstract boolean acceptsChild(FieldMapping node);

    public boolean removeChild(FieldMapping child) {
        if (!removeChildInternal(child)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    /**
     * A failed removal does not stop the rest; the result is false if any failed, and listeners
     * are notified once either way.
     */
    public boolean removeChildren(List children) {
        boolean success = true;
        for (Object child : children) {
            if (!removeChildInternal((FieldMapping) child)) {
                success = false;
            }
        }
        notifyChanged();
        return success;
    }

    /**
     * Performs all necessary actions to remove the child, but doesn't notify the subscribers
     * (to be used when removing many children).
     */
    protected boolean removeChildInternal(FieldMapping child) {
        if (null == child) {
            return false;
        }
        // The swap happens only when the reference field name equals the child's name built with
        // "." from its mapping node.
        Mapping modelRoot = getRelationship();
        if (   modelRoot.getPrimaryKeyStrategy() instanceof ReferenceMapping
            && ((ReferenceMapping)modelRoot.getPrimaryKeyStrategy()).getReferenceFieldName()
                .equals(child.buildName(".", child.getMappingNode()))) {

            // if the referenced key field is removed, fall back to an automatic key
            modelRoot.setPrimaryKeyStrategy(new AutoIncrementMapping(getDepth()));
        }
        unregisterChildName(child);
        children.remove(child);
        SchemaField schemaField = child.getColumn();
        if (null != schemaField) {
            childrenByName.remove(schemaField.getName());
        }
        return true;
    }

    /**
     * Helper: check if a child is allowed to move up/down.
     */
    public abstract boolean canMoveUp(FieldMapping mapping);

    public final void moveUp(FieldMapping mapping) {
        if (!canMoveUp(mapping)) {
            return;
        }
        shiftChild(mapping, -1);
        notifyChanged();
    }

    public abstract boolean canMoveDown(FieldMapping mapping);

    public void moveDown(FieldMapping mapping) {
        if (!canMoveDown(mapping)) {
            return;
        }
        shiftChild(mapping, 1);
        notifyChanged();
    }

    /**
     * Helper to implement move/swap operations. Note that the same function works
     * both ways.
     */
    protected void shiftChild(FieldMapping mapping, int tick) {
        // Out-of-range moves are ignored. With a tick of -1 and the child at index 2, the sublist
        // spans indexes 1 to 2 and rotating it by 1 swaps the pair, putting the child at 1.
        // Rotating the subList view edits children in place; the name index needs no update.
        int nPlace = children.indexOf(mapping);
        int nDestination = nPlace + tick;
        if (nPlace < 0 || nDestination < 0 || nDestination >= children.size()) {
            return;
        }
        List replacementList = children.subList(Math.min(nPlace, nDestination),
                Math.max(nPlace, nDestination) + 1);
        Collections.rotate(replacementList, -1 * tick);
    }

    /**
     * Appends _1, _2 and so on until the name is free: with col and col_1 taken, col yields col_2;
     * a free source comes back unchanged.
     */
    protected String uniqueName(String source) {
        Set<String> childNames = ((List<FieldMapping>) getChildren()).stream()
                .map(FieldMapping::getColumn)
                .map(SchemaField::getName)
                .collect(Collectors.toSet());
        int count = 0;
        String result = source;
        while (childNames.contains(result)) {
            ++count;
            result = source + "_" + count;
        }
        return result;
    }

    @Override
    protected Map toMap() {
        Map result = super.toMap();
        List fieldMap = ((List<FieldMapping>) children).stream()
                .map(FieldMapping::toMap)
                .collect(Collectors.toList());
        result.put("fieldMappings", fieldMap);
        return result;
    }

    /**
     * Expects the fieldMappings list written by toMap. Entries go straight into the list and index
     * without notifying listeners, and any entry for which mappingFromMap returns null is skipped.
     */
    @Override
    protected void loadFromMap(Map data) {
        super.loadFromMap(data);
        List children = (List)data.get("fieldMappings");
        for (Object obj : children) {
            Map child = (Map)obj;
            FieldMapping deserialized = FieldMapping.mappingFromMap(this, child);
            if (null != deserialized) {
                this.children.add(deserialized);
                String name = deserialized.getColumn().getName();
                childrenByName.put(name, deserialized);
            }
        }
    }

    public abstract MappingValidator getValidator();

    /**
     * child is the existing child being edited, or null when otherChild is new. Example: with
     * children x and y, renaming x to y gives DUPLICATE_NAME, while keeping x as x is OK because
     * the taken name is x's own. Any text returned by Messages.validateName gives INVALID_NAME,
     * and that check runs first.
     */
    protected MappingCheckResult checkName(FieldMapping child, FieldMapping otherChild) {
        SchemaField existing = null;
        if (null != child) {
            String fieldName = child.getColumn().getName();
            FieldMapping target = (FieldMapping)childrenByName.get(fieldName);
            existing = null == target ? null : target.getColumn();
        }
        String name = otherChild.getColumn().getName();

        if (!Messages.validateName(name).isEmpty()) {
            return MappingValidator.INVALID_NAME;
        }
        // keeping the child's current name is not a duplicate
        if (childrenByName.containsKey(name)
                && (null == existing || !existing.getName().equals(name))) {
            return MappingValidator.DUPLICATE_NAME;
        }
        return MappingValidator.OK;
    }
}
