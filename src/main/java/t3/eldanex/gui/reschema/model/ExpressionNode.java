package t3.eldanex.gui.reschema.model;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * A target field whose value is taken from a source field. A field extracted into another
 * collection is locked: it keeps its place and name.
 */
public class ExpressionNode extends FieldNode {
    private boolean extracted;

    public ExpressionNode(String name) {
        this(name, FieldType.UNKNOWN, "");
    }

    public ExpressionNode(String name, FieldType type, String sourcePath) {
        super(name, sourcePath);
        this.type = type;
    }

    /** Same as {@link #setSourcePath(String)}. */
    public void setFieldPath(String sourcePath) {
        setSourcePath(sourcePath);
    }

    public void setExtracted(boolean extracted) {
        this.extracted = extracted;
    }

    /** Whether the field was extracted into another collection and can no longer be changed. */
    public boolean isLocked() {
        return extracted;
    }

    /** Same as {@link #isLocked()}. */
    public boolean isFlattened() {
        return extracted;
    }

    @Override
    public Map toMap() {
        Map map = fieldToMap(new HashMap());
        map.put("kind", "expression");
        map.put("extracted", extracted);
        return map;
    }

    public static ExpressionNode fromMap(Map map) {
        ExpressionNode node = new ExpressionNode((String) map.get("name"), FieldType.UNKNOWN,
                (String) map.get("sourcePath"));
        node.fieldFromMap(map);
        node.extracted = (Boolean) map.get("extracted");
        return node;
    }
}
