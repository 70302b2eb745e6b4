/*
 * Links a child table to its parent table by adding a foreign key column to the parent table. When
 * a record is read, this mapping copies the child's primary key value into that column. The
 * column's type is taken from the primary key strategy, or from the referenced object mapping when
 * the key is a reference. collectElements must run before readBound, because it creates the column
 * that readBound fills. By default the column name is the parent element's column name plus "_fk".
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.tosql.SqlObject;
import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.SqlTable;

public class ParentLinkMapping extends MappingBase implements EmbedTarget {

    /**
     * Name of the foreign key column into the parent table.
     */
    private String foreignKeyName;
    /**
     * Set only by collectElements, and stays null while the mapping is unbound or has no parent
     * table.
     */
    private SqlColumn foreignKeyColumn;

    public ParentLinkMapping() {
    }

    public ParentLinkMapping(ParentLinkMapping other) {
        super(other);
        this.foreignKeyName = other.foreignKeyName;
    }

    @Override
    public ParentLinkMapping copy() {
        return new ParentLinkMapping(this);
    }

    @Override
    public boolean isSelfMapped() {
        return true;
    }

    @Override
    protected void onBind() {
        super.onBind();

        // Binding replaces the name with the default derived from the current parent element.
        this.foreignKeyName = defaultForeignKeyName();
    }

    public String getForeignKeyName() {
        return this.foreignKeyName;
    }

    public void setForeignKeyName(String name) {
        // A blank or null name falls back to the default, so the name is never left blank by this
        // setter.
        if (StringUtils.isBlank(name)) {
            name = defaultForeignKeyName();
        }

        this.foreignKeyName = name;
    }

    protected String defaultForeignKeyName() {
        FieldMapping parentFieldMapping = (FieldMapping) getParentElement();
        String prefix = "";
        if (parentFieldMapping != null) {
            prefix = parentFieldMapping.getColumn().getName();
        }
        // With parent column "orders" the default is "orders_fk". With no parent element it is
        // just "_fk".
        return prefix + "_fk";
    }

    /**
     * Returns the {@link SqlColumn} for the foreign key in parent table, that
     * links to this table.
     */
    public SqlColumn getForeignKeyColumn() {
        return foreignKeyColumn;
    }

    @Override
    public void collectElements(List list) {
        if (!isBound()) {
            return;
        }

        SqlTable table = resolveTable(list);
        SqlTable parentTable = getParentTable();
        if (parentTable == null) {
            return;
        }

        PrimaryKeyMapping primaryKey = getPrimaryKeyStrategy();
        SqlObject typeObject;
        // With a reference key, the column type comes from the referenced object mapping. If no
        // target is set, no column is added.
        if (primaryKey instanceof ReferenceMapping) {
            AbstractObjectMapping objectMapping = ((ReferenceMapping) primaryKey)
                    .getTargetTable();
            if (objectMapping == null) {
                return;
            }
            typeObject = objectMapping.getTypeObject().getObject();
        } else {
            typeObject = getPrimaryKeyStrategy().createFieldMapping().toObject();
        }

        // The column is added to the parent table and linked to this mapping's table.
        this.foreignKeyColumn = parentTable.addColumn(foreignKeyName, table,
                typeObject);
    }

    @Override
    protected LoadResult readBound(SqlRecordSession session,
            DocNode sec)
    {
        PrimaryKeyMapping primaryKey = getPrimaryKeyStrategy();
        if (primaryKey == null) {
            return LoadResult.empty();
        }

        // Reads this mapping's own rows, then adds the primary key value found in them under the
        // foreign key column in the parent table.
        LoadResult result = readDefault(session, sec);
        return result.combine(LoadResult.of(SqlRow.of(result
                .getRow(primaryKey.createFieldMapping()).getValue(),
                foreignKeyColumn)));
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", RelationshipType.LINK_ON_PARENT.name());
        map.put("requestedForeignKeyName", foreignKeyName);
        return map;
    }

    @Override
    protected void loadFromMap(Map map) {
        super.loadFromMap(map);

        this.foreignKeyName = (String) map.get("requestedForeignKeyName");
    }

    public static ParentLinkMapping load(FieldMapping fieldParent,
            Map map)
    {
        return (ParentLinkMapping) bind(fieldParent, new ParentLinkMapping(), map);
    }

}
