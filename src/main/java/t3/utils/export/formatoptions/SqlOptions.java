package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;

import convert.veltavio.SqlFormat;
import t3.utils.export.columns.FieldTreeEntry;

/**
 * How an SQL export writes its script: the database it is for, the table (with its schema or
 * catalog), whether the script drops and creates the table first, whether a generated primary key
 * is added, and the columns: the fields ticked in the field tree; the tree the user picked takes
 * precedence over the scanned one.
 */
public class SqlOptions {

    public SqlFormat databaseType = SqlFormat.MYSQL;
    public String tableName;
    public String schema;
    public String catalog;
    public boolean dropTable = true;
    public boolean createTable = true;
    public boolean addPrimaryKey = false;
    public FieldTreeEntry selectedFieldTree;
    public FieldTreeEntry fieldTree;

    /** The database the statements are written for. */
    public SqlFormat getTarget() {
        return databaseType;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("databaseType", databaseType.name());
        map.put("tableName", tableName);
        map.put("schema", schema);
        map.put("catalog", catalog);
        map.put("dropTable", dropTable);
        map.put("createTable", createTable);
        map.put("addPrimaryKey", addPrimaryKey);
        if (selectedFieldTree != null)
            map.put("selectedFieldTree", selectedFieldTree.toMap());
        if (fieldTree != null)
            map.put("fieldTree", fieldTree.toMap());
        return map;
    }

    public static SqlOptions fromMap(Map map) {
        SqlOptions options = new SqlOptions();
        options.databaseType = SqlFormat.valueOf((String) map.get("databaseType"));
        options.tableName = (String) map.get("tableName");
        options.schema = (String) map.get("schema");
        options.catalog = (String) map.get("catalog");
        options.dropTable = Boolean.TRUE.equals(map.get("dropTable"));
        options.createTable = Boolean.TRUE.equals(map.get("createTable"));
        options.addPrimaryKey = Boolean.TRUE.equals(map.get("addPrimaryKey"));
        options.selectedFieldTree = FieldTreeEntry.fromMap((Map) map.get("selectedFieldTree"));
        options.fieldTree = FieldTreeEntry.fromMap((Map) map.get("fieldTree"));
        return options;
    }
}
