package t3.utils.export.columns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.veltavio.tosql.SqlType;
import t3.eldanex.gui.reschema.CheckState;
import t3.utils.export.SqlColumnMapping;

/**
 * A field of the SQL export's field tree: the document field, the SQL column it becomes (name and
 * type) and whether it is exported (its check state). A field with fields below it is a group,
 * which has no column of its own. Stored with type "SQLFieldTreeEntry".
 */
public class ColumnItem extends FieldTreeEntry {

    private static final String TYPE = "SQLFieldTreeEntry";

    private final DocNode field;
    private SqlColumnMapping mapping;
    private String columnName;

    /** A new, checked entry; the column takes the mapping's name. */
    public ColumnItem(DocNode field, SqlColumnMapping mapping) {
        super(CheckState.CHECKED, false);
        this.field = field;
        this.mapping = mapping;
        this.columnName = mapping.name;
    }

    @Override
    public FieldTreeEntry createEntry() {
        return new ColumnItem(new DocNode("", FieldType.NULL), new SqlColumnMapping("", SqlType.JSON));
    }

    @Override
    public void setFieldName(String fieldName) {
        field.setName(fieldName);
    }

    @Override
    public String getFieldName() {
        return field.getName();
    }

    public DocNode getField() {
        return field;
    }

    public SqlColumnMapping getMapping() {
        return mapping;
    }

    public String getColumnName() {
        return columnName;
    }

    /** Whether the entry holds other fields: it is shown but gets no column. */
    public boolean isGroup() {
        return hasChildren();
    }

    /** The column name, as the tree shows it. */
    public String getDisplayText() {
        return columnName;
    }

    /** The column's SQL type, as the tree shows it. */
    public String getValueText() {
        return mapping.type == null ? "" : mapping.type.toString();
    }

    /** An entry only takes a change meant for itself. */
    @Override
    public boolean accepts(FieldTreeEntry entry) {
        return entry == this;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", TYPE);
        map.put("field", field.toMap());
        map.put("mapping", mapping.toMap());
        map.put("columnName", columnName);
        map.put("checkState", getCheckState().name());
        map.put("customField", isCustomField());
        List children = new ArrayList();
        for (FieldTreeEntry child : (List<FieldTreeEntry>) getChildren())
            children.add(child.toMap());
        map.put("children", children);
        return map;
    }

    /** Children that cannot be read are left out. */
    public static ColumnItem fromMap(Map map) {
        ColumnItem entry = new ColumnItem(DocNode.fromMap((Map) map.get("field")),
                SqlColumnMapping.fromMap((Map) map.get("mapping")));
        entry.columnName = (String) map.get("columnName");
        entry.setCustomField(Boolean.TRUE.equals(map.get("customField")));
        if (map.get("checkState") != null)
            entry.setCheckState(CheckState.valueOf((String) map.get("checkState")));
        List children = (List) map.get("children");
        if (children != null) {
            for (Object child : children) {
                FieldTreeEntry childEntry = FieldTreeEntry.fromMap((Map) child);
                if (childEntry != null)
                    entry.addChild(childEntry);
            }
        }
        return entry;
    }
}
