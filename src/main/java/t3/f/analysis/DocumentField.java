/*
 * Represents one named field in a tree of field statistics, with one child node per observed value
 * type, kept in a map keyed by FieldType. Counting goes through addCount, which raises both this
 * field's count and the matching typed child's count, creating that child through FieldFactory on
 * first use. After counting, updateStats derives the parent and document ratios from the counts,
 * and updateRatio chains the ratio down from the parent. toDto2 and loadDto convert the field and
 * its whole subtree to and from ChartLabelHost, and names and paths are built by walking up to
 * enclosing fields with getParentField.
 */
package t3.f.analysis;

import java.util.Collection;
import java.util.TreeMap;

import javafx.util.Pair;

import app.utils.document.FieldType;
import app.utils.NumberUtils2;
import t3.schema.analysis.dto.ArrayNodeDto;
import t3.schema.analysis.dto.ChartLabelHost;

public class DocumentField extends FieldNode {

    String name;

    /**
     * Children are ordered by the string form of their type, so getChildren and toDto2 list them
     * alphabetically by type name rather than by enum order.
     */
    final TreeMap<FieldType, TypedFieldNode> children = new TreeMap<>((x, y) ->
        x.toString().compareTo(y.toString()));

    /**
     * Share of the direct parent node's count, set in updateStats.
     */
    double parentRatio = 0.0;
    /**
     * Share of the nearest enclosing field's count, set in updateStats.
     */
    double docRatio = 0.0;
    /**
     * Decides how getName builds the displayed name and whether updateStats applies the summary
     * rule.
     */
    FieldKind kind;

    public DocumentField(final FieldNode parent, final String name) {
        this(parent, name, FieldKind.DOC_FIELD);
    }

    public DocumentField(final FieldNode parent, final String name, final FieldKind kind) {
        super(parent);
        this.name = name;
        this.kind = kind;
    }

    /**
     * Recurses through enclosing fields, so nested element names compose. An ARRAY_ELEMENT named
     * "b" whose enclosing field is named "a" yields "a.b", while a summary named "b" yields "ab",
     * with no separator.
     */
    public final String getName() {
        String result = name;
        if (kind == FieldKind.ARRAY_ELEMENTS_SUMMARY) {
            result = this.name;

            DocumentField parentField = getParentField();

            if (parentField != null) {
                result = parentField.getName() + result;
            }

        } else if (kind == FieldKind.ARRAY_ELEMENT) {
            final DocumentField parentField = getParentField();

            String prefix = "";
            if (parentField != null) {
                prefix = parentField.getName();
            }
            result = prefix + "." + this.name;
        }

        return result;
    }

    public String getRawName() {
        return name;
    }

    public final Collection<TypedFieldNode> getChildren() {
        return children.values();
    }

    public final ObjectNode getObjectNode() {
        return (ObjectNode) children.get(FieldType.OBJECT);
    }

    public final ArrayNode getArrayNode() {
        return (ArrayNode) children.get(FieldType.ARRAY);
    }

    public final ObjectNode getOrCreateObjectNode() {
        // Passing 0 only makes sure the child exists; no count changes.
        return (ObjectNode) addCount(FieldType.OBJECT, 0);
    }

    public final ArrayNode getOrCreateArrayNode() {
        return (ArrayNode) addCount(FieldType.ARRAY, 0);
    }

    public final TypedFieldNode countOne(final FieldType type) {
        return addCount(type, 1);
    }

    /**
     * The given count is added both to this field and to the chosen typed child, so countOne(t)
     * raises each of them by 1.
     */
    public final TypedFieldNode addCount(final FieldType type, final long count) {
        this.count += count;

        FieldType t1 = type;

        // all numeric types share a single child node
        if (NumberUtils2.numberClassOf(type).isPresent()) {
            t1 = FieldType.NUMBER;
        }

        // Lookup uses the folded type, so two different numeric types seen once each leave a
        // single NUMBER child with count 2.
        TypedFieldNode child = children.get(t1);

        if (child == null) {
            child = FieldFactory.createNode(this, t1);
            children.put(t1, child);
        }

        // The numeric child receives the original, unfolded type, so it can keep counts per
        // numeric type of its own.
        if (child instanceof NumericFieldNode) {
            ((NumericFieldNode)child).addCount(type, count);
        } else {
            child.count += count;
        }

        return child;
    }

    public final boolean isRoot() { return this.parent == null; }

    // Sets the ratio to the parent ratio multiplied by the parent's own ratio.
    @Override
    public void updateRatio() {

        // For the root, updateParentRatio has set parentRatio to 1.0, so the root's ratio becomes
        // 1.0.
        if (this.parent == null) {
            this.ratio = this.parentRatio;
            return;
        }

        // Requires the parent's ratio to be current already, so parents must be updated before
        // their children.
        this.ratio = this.parentRatio * this.parent.ratio;
    }

    private void updateParentRatio() {
        if (this.parent == null) {
            this.parentRatio = 1.0;
            return;
        }
        // Divides by the direct parent, which can be a typed node: a field counted 30 times under
        // an object node counted 60 times gets 0.5.
        this.parentRatio = (double)this.count / this.parent.count;
    }

    public final double getParentRatio() {
        return this.parentRatio;
    }

    private void updateDocRatio() {

        DocumentField parentField = getParentField();

        if (parentField == null) {
            this.docRatio = 1.0;
            return;
        }

        // Divides by the nearest enclosing field instead: if that field counted 100, the same
        // field gets a docRatio of 0.3.
        this.docRatio = (double)this.count / parentField.count;
    }

    public final double getDocRatio() {
        return this.docRatio;
    }

    @Override
    public void updateStats() {
        // Must run before updateRatio, which multiplies the parentRatio computed here.
        updateParentRatio();
        updateDocRatio();
        // The summary counts every element, not the arrays holding them: it occurs where its array
        // has elements, so its share is that of the array, as the sum of its element types' shares.
        if (kind == FieldKind.ARRAY_ELEMENTS_SUMMARY && count > 0) {
            this.parentRatio = 1.0;
            // The cast requires the direct parent of a summary to be a TypedFieldNode.
            this.docRatio = ((TypedFieldNode) this.parent).getRatio2();
        }
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public ArrayNodeDto toDto() {
        return toDto2();
    }

    /**
     * Writes the shared counters through writeDto, then this field's own data, with each typed
     * child converted recursively and keyed by its type's string form.
     */
    public ChartLabelHost toDto2() {
        final ChartLabelHost result = new ChartLabelHost();
        super.writeDto(result);

        result.name = this.name;

        this.children.forEach((key, value) ->
            result.children.put(key.toString(), value.toDto()));

        result.parentRatio = this.parentRatio;
        result.docRatio = this.docRatio;
        result.kind = this.kind.toString();

        return result;
    }

    /**
     * Returns the parent and child names, from [parent.child]
     * @return the pair [parent, child]
     */
    public final Pair<String, String> getNameParts() {
        // Strips all brackets and splits on dots, so "[db.users]" gives ("db", "users"); only the
        // first two dot-separated parts are kept.
        final String x = this.name.replace("[", "")
                .replace("]", "");

        final String[] parts = x.split("\\.");
        return new Pair<>(parts[0], parts[1]);
    }

    /**
     * Reverses toDto2: child keys go back through FieldType.fromString, and each child subtree is
     * rebuilt by FieldNode.create with this field as its parent. The stored kind must be a
     * FieldKind constant name, since Enum.valueOf throws IllegalArgumentException otherwise.
     */
    protected final DocumentField loadDto(final ChartLabelHost dto) {

        super.readDto(dto);

        this.name = dto.name;

        dto.children.forEach((key, value) ->
                children.put(FieldType.fromString(key),
                        (TypedFieldNode) FieldNode.create(this, value)));

        this.parentRatio = dto.parentRatio;
        this.docRatio = dto.docRatio;

        this.kind = FieldKind.valueOf(dto.kind);

        return this;
    }

    /**
     * Skips the typed nodes between fields and returns the closest DocumentField ancestor, or null
     * for the root.
     */
    public final DocumentField getParentField() {
        FieldNode parent = this.parent;
        while (parent != null) {
            if (parent instanceof DocumentField) {
                return (DocumentField) parent;
            }
            parent = parent.parent;
        }
        return null;
    }


    /**
     * Joins raw names with dots from this field up to, but not including, the root. A root holding
     * field "a", which holds field "b", gives "a.b" for "b" and an empty string for the root
     * itself; after 100 names the walk stops and "..." is prepended.
     */
    public String getFullPath() {
        final StringBuilder result = new StringBuilder();
        DocumentField docField = null;
        final int maxDepth = 100;

        DocumentField cur = this;
        int count = 0;

        do {

            if (count++ >= maxDepth) {
                result.insert(0, "...");
                break;
            }

            if (cur.isRoot()) {
                break;
            }

            // docField is still null for the first name added, so the result has no leading dot.
            if (docField != null) {
                result.insert(0, ".");
            }

            result.insert(0, cur.getRawName());
            docField = cur;
        } while ((cur = cur.getParentField()) != null);

        return result.toString();
    }

    public boolean isArrayElementsSummary() {
        return this.kind == FieldKind.ARRAY_ELEMENTS_SUMMARY;
    }

    public boolean isArrayElement() {
        return this.kind == FieldKind.ARRAY_ELEMENT;
    }

    public boolean isDocField() {
        return this.kind == FieldKind.DOC_FIELD;
    }

    public boolean hasArray() {
        return null != children.get(FieldType.ARRAY);
    }

    /**
     * True for an array element held inside another array element.
     */
    public boolean isNestedArrayElement() {
        if (this.kind != FieldKind.ARRAY_ELEMENT) {
            return false;
        }

        final DocumentField ppf = getParentField();

        if (ppf == null) {
            return false;
        }

        return ppf.isArrayElement();
    }

    @Override
    public String toString() {
        // Array elements are shown in brackets; every other kind shows its raw name.
        if (this.kind == FieldKind.ARRAY_ELEMENT) {
            return "[" + this.name + "]";
        } else {
            return getRawName();
        }
    }

}
