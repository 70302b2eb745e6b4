/*
 * A primary key strategy that borrows its key column from another object mapping, the referenced
 * node. collectFields registers that column in the owner's table. readBound reads the referenced
 * record's key value and reports it to the session for the column's table. The referenced node is
 * null after load and is set later through setReferencedNode. Until then, resolveColumn returns
 * null.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * Primary key strategy that uses the target column of a referenced object
 * mapping.
 */
public class ReferenceMapping extends PrimaryKeyMapping {

    public static final String REFERENCE_TYPE = "REFERENCE";

    private String referenceFieldName;
    /**
     * Expected to be an object mapping, since getTargetTable casts it to one.
     */
    private FieldMapping referencedNode;

    public ReferenceMapping(String referenceFieldName,
            FieldMapping referencedNode)
    {
        this.referenceFieldName = referenceFieldName;
        this.referencedNode = referencedNode;
    }

    public ReferenceMapping(ReferenceMapping other) {
        super(other);
        this.referenceFieldName = other.referenceFieldName;
        this.referencedNode = other.referencedNode;
    }

    @Override
    public ReferenceMapping copy() {
        return new ReferenceMapping(this);
    }

    public String getReferenceFieldName() {
        return referenceFieldName;
    }

    public FieldMapping getReferencedNode() {
        return referencedNode;
    }

    public void setReferencedNode(FieldMapping referencedNode) {
        this.referencedNode = referencedNode;
    }

    @Override
    public SqlColumn createFieldMapping() {
        // The key column is not created here but taken from the target mapping, and it is null
        // when there is no target.
        return resolveColumn();
    }

    protected SqlColumn resolveColumn() {
        AbstractObjectMapping target = getTargetTable();
        return target != null ? target.getTargetColumn() : null;
    }

    protected AbstractObjectMapping getTargetTable() {
        return (AbstractObjectMapping) referencedNode;
    }

    @Override
    protected void collectFields(List list) {
        SqlColumn column = resolveColumn();
        // The borrowed column is registered in the owner's table, and only when a target column
        // exists.
        if (column != null) {
            Mapping owner = (Mapping) getParentElement();
            owner.getTable().registerColumn(column);
        }
    }

    /**
     * Adds no columns of its own, because the key column belongs to the referenced mapping.
     */
    @Override
    public void collectElements(List list) {
        // nothing to do
    }

    @Override
    protected LoadResult readBound(SqlRecordSession session, DocNode sec) {
        LoadResult result = LoadResult.empty();

        AbstractObjectMapping tableMapping = getTargetTable();
        SqlColumn column = tableMapping.getTargetColumn();

        Mapping parentMapping = (Mapping) getParentElement();
        // A value is read only when the parent maps itself and the target has a column; otherwise
        // the result is empty.
        if (parentMapping.isSelfMapped() && column != null) {
            DocNode refSec = null;
            String referencedPath = referencedNode.getColumn().getPath();
            // Elements of an array-to-rows mapping have no fixed document path, so the current
            // node is used for them. Any other referenced node is looked up by path from the
            // document root.
            if (referencedNode.getParent() instanceof ArrayRowsMapping) {
                refSec = sec;
            } else {
                refSec = sec.getDocument().findByPath(referencedPath);
            }

            SqlTable reportTable = column.getTable();
            LoadResult innerResult = null;
            // When the referenced node is the current one, only the key value is read, converted
            // to the column's type, or null if there is no record. Otherwise the whole target
            // mapping is read.
            if (refSec == sec) {
                // evaluate the row here
                if (sec != null && tableMapping.hasRecord(session, sec)) {
                    innerResult = LoadResult.of(
                            SqlRow.of(tableMapping.readValue(session, sec,
                                            column.getSqlType()), column));
                } else {
                    innerResult = LoadResult.of(
                            SqlRow.of((Object) null, column));
                }
            } else {
                innerResult = tableMapping.read(session, refSec);
            }

            String name = "<null>";
            if (reportTable != null) {
                name = "'" + reportTable.getName() + "'";
            }

            if (innerResult == null) {
                session.getLog()
                        .error("Missing primary key record for table " + name + ".");
            } else {
                SqlRow row = innerResult.getRow(column);
                if (row == null) {
                    session.getLog()
                            .error("Missing primary key value for table " + name
                                    + ".");
                } else {
                    // The key row is stored in the session under the target column's table before
                    // being returned as this mapping's result.
                    session.putResult(reportTable, row, false);
                    result = LoadResult.of(row);
                }
            }
        }

        return result;
    }

    private boolean isValid(FieldMapping field) {
        return true;
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", REFERENCE_TYPE);
        map.put("referenceFieldName", referenceFieldName);
        return map;
    }

    public static ReferenceMapping load(Mapping group,
            Map map)
    {
        String referenceFieldName = (String) map.get("referenceFieldName");
        // Only the field name is restored from the map; the referenced node stays null until set.
        ReferenceMapping mapping = new ReferenceMapping(referenceFieldName,
                null);
        mapping.loadFromMap(map);
        mapping.setParentElement(group);
        return mapping;
    }

}
