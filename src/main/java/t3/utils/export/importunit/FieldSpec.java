/*
 * Immutable mapping entry pairing a source column name with a target field name and a preferred
 * field type, exposed through NamedFieldDescriptor as path, name and field type. toMap stores it
 * under version 1 and fromMap rebuilds it, rejecting other versions.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.FieldType;

import t3.veltavio.mapping.NamedFieldDescriptor;

/**
 * Maps a SQL column to a MongoDB field within an import task.
 */
class FieldSpec implements NamedFieldDescriptor {

    private final static int VERSION = 1;

    // sql specific metadata
    private final String sqlColumnName;

    // mongo-specific metadata
    private final FieldType preferredType;
    private final String mongoFieldName;

    public FieldSpec(String sqlColumnName, FieldType preferredType, String mongoFieldName) {
        this.sqlColumnName = sqlColumnName;
        this.preferredType = preferredType;
        this.mongoFieldName = mongoFieldName;
    }

    /**
     * Copies the three values out of any descriptor at construction, so the new spec keeps them
     * even if that descriptor later reports different ones.
     */
    public FieldSpec(NamedFieldDescriptor namedFieldDescriptor) {
        this(namedFieldDescriptor.getPath(), namedFieldDescriptor.getFieldType(), namedFieldDescriptor.getName());
    }

    @Override
    public String getPath() {
        return sqlColumnName;
    }

    @Override
    public FieldType getFieldType() {
        return preferredType;
    }

    @Override
    public String getName() {
        return mongoFieldName;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("sqlColumnName", this.sqlColumnName);
        map.put("mongoPreferredType", this.preferredType.name());
        map.put("mongoFieldName", this.mongoFieldName);
        return map;
    }

    public static FieldSpec fromMap(Map map) {
        // The type is parsed before the version check, so an unknown type name fails with
        // valueOf's exception even for an unsupported version.
        FieldType ft = FieldType.valueOf((String) map.get("mongoPreferredType"));
        if (ft.equals(FieldType.TIMESTAMP))
            ft = FieldType.DATE;   // a stored TIMESTAMP is read as DATE
        // The stored version must be an Integer equal to 1; otherwise
        // UnsupportedOperationException.
        if (((Integer) map.get("version")) == VERSION) {
            return new FieldSpec((String) map.get("sqlColumnName"), ft, (String) map.get("mongoFieldName"));
        }
        throw new UnsupportedOperationException();
    }
}
