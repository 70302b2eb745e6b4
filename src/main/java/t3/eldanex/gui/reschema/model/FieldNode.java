package t3.eldanex.gui.reschema.model;

import java.util.Map;

import app.utils.document.FieldType;

/**
 * A field of a target collection. Its value comes from the source field at its source path, turned
 * into the field's type; UNKNOWN keeps the source's type. A value that cannot be turned into the
 * type becomes the default value.
 */
public abstract class FieldNode extends DataNode {
    protected String sourcePath;
    protected boolean array;
    protected FieldType type = FieldType.UNKNOWN;
    protected Object defaultValue;

    protected FieldNode(String name, String sourcePath) {
        super(name);
        this.sourcePath = sourcePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Same as {@link #setName(String)}. */
    public void setFieldName(String name) {
        setName(name);
    }

    @Override
    public String getPath() {
        String parentPath = parent == null ? "" : parent.getPath();
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    /** The path of the source field the value comes from; empty or null for a field without one. */
    @Override
    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /** Same as {@link #setSourcePath(String)}. */
    public void setSourceName(String sourcePath) {
        setSourcePath(sourcePath);
    }

    /** Same as {@link #getSourcePath()}. */
    public String getFieldPath() {
        return sourcePath;
    }

    @Override
    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public FieldType getFieldType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean isContainer() {
        return array || type == FieldType.OBJECT || type == FieldType.ARRAY || !children.isEmpty();
    }

    /** Writes the field's own values and its children into map. */
    protected Map fieldToMap(Map map) {
        map.put("name", name);
        map.put("sourcePath", sourcePath);
        map.put("array", array);
        map.put("type", type.name());
        map.put("defaultValue", defaultValue);
        map.put("children", childrenToMap());
        return map;
    }

    /** Reads what {@link #fieldToMap(Map)} wrote, children included. */
    protected void fieldFromMap(Map map) {
        array = (Boolean) map.get("array");
        type = FieldType.valueOf((String) map.get("type"));
        defaultValue = map.get("defaultValue");
        childrenFromMap(map);
    }
}
