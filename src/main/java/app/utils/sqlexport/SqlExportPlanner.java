package app.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import convert.veltavio.SqlFragment;
import t3.veltavio.sql.Dialect;
import app.veltavio.tosql.SqlValue;
import app.veltavio.tosql.TableDefinition;
import app.utils.DependencyOrder;
import app.utils.ValidationException;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlForeignKeyColumn;
import t3.utils.sqlexport.sql.SqlTable;
import t3.utils.sqlexport.model.TableMapping;
import t3.utils.sqlexport.model.TableNode;

/**
 * Helper class that determines the operations that need to be performed to execute the export to a target SQL database;
 * table must be created in an order that respects cross-references and parent/child
 * table dependencies
 */
public class SqlExportPlanner {

    /**
     * The sql script source that describes the table schema to be created
     */
    private final ScriptSource source;

    /**
     * The sql statement builder for the script source
     */
    private final Dialect statementBuilder;

    /**
     * Constructs a new SqlExportPlanner with the given script source
     * @param source The source script which describes the table schema for planning
     */
    public SqlExportPlanner(ScriptSource source) {
        this.source = source;
        // The builder is made once and keeps every table passed to addTable, so one planner
        // carries that state across all its build calls.
        this.statementBuilder = new Dialect(source.getProfile().getSqlFormat());
    }

    /**
     * Build a list of {@link PlannedStatement} objects, one for each table of the source.
     * @return A list of CREATE_TABLE planned statements
     */
    public List buildCreateTables() {
        List output = new ArrayList<>();

        // Only the first table's drop statement is built with the last argument true.
        boolean first = true;
        for (SqlTable table : source.getTables()) {
            String tableName = table.getName();

            TableDefinition def = new TableDefinition(tableName);

            for (SqlColumn col : table.getColumns()) {

                String colName = col.getName();

                if (col.isForeignKey()) {
                    SqlForeignKeyColumn fkCol = (SqlForeignKeyColumn)col;
                    SqlColumn refCol = fkCol.getReferencedColumn();

                    String refTableName = refCol.getTable().getName();

                    String crossRefName = source.getConstraintName(tableName, refTableName);
                    // Foreign key columns start nullable; the isRequired check below can still
                    // make them non-null.
                    def.addForeignKeyColumn(colName, refCol.getSqlType(), refTableName, refCol.getName(), crossRefName)
                            .setObject(refCol.toObject()).setNullable(true);
                }
                else {
                    def.addColumn(colName, col.getSqlType()).setObject(col.toObject());
                }

                if (col.isRequired()) {
                    // Looked up by name, so it applies to plain and foreign key columns alike and
                    // overrides the earlier setNullable(true).
                    def.findColumn(colName).ifPresent(in -> in.setNullable(false));
                }
            }

            def.setPrimaryKey(table.getPrimaryKeyColumn().getName());

            // Must come before createTableStatement, which takes only the table name.
            statementBuilder.addTable(def);

            SqlFragment sanitizedCreateStatement = statementBuilder.createTableStatement(tableName);

            // The create statement carries a drop statement for the same table as its template.
            SqlFragment statementTemplate = statementBuilder.dropTableStatement(tableName, true, false, first);
            first = false;

            // Position of each column within the create statement
            Map colPositionMap = new HashMap<>();
            String plainStatement = sanitizedCreateStatement.toSqlString();
            // Records the character offset of each quoted column name in the create SQL. indexOf
            // takes the first match, so a name that also occurs earlier gets that earlier offset.
            // Columns not found are left out.
            for (SqlColumn currCol : table.getColumns()) {
                int index = plainStatement
                        .indexOf(statementBuilder.quoteIdentifier(currCol.getName()));
                if (index < 0) {
                    continue;
                }
                colPositionMap.put(currCol, index);
            }

            output.add(new PlannedStatement(
                    StatementType.CREATE_TABLE,
                    sanitizedCreateStatement,
                    statementTemplate,
                    table,
                    colPositionMap));
        }

        return output;
    }


    /**
     * Build a list of {@link PlannedStatement} objects for the tables of the source
     * whose alter statement is not empty.
     * @return A list of ALTER_TABLE planned statements
     */
    public List buildAlterTables() {
        List output = new ArrayList<>();

        for (SqlTable table : source.getTables()) {
            String tableName = table.getName();

            SqlFragment sanitizedAlterStatement = statementBuilder.alterTableStatement(tableName);
            SqlFragment statementTemplate = statementBuilder.alterTableTemplate(tableName);

            // Tables with nothing to alter give empty SQL and are skipped, though their template
            // was already built.
            if (sanitizedAlterStatement.toSqlString().isEmpty()) {
                continue;
            }

            output.add(new PlannedStatement(
                    StatementType.ALTER_TABLE,
                    sanitizedAlterStatement,
                    statementTemplate,
                    table,
                    Collections.emptyMap()));
        }

        return output;
    }

    /**
     * Returns null, after logging, when ordering fails with a ValidationException.
     */
    private List orderTablesByDependency() {
        List tables = this.source.getTables();
        try {
            return DependencyOrder.orderByDependencies(
                    tables,
                    SqlTable::getDependencies,
                    Set::of,
                    new HashSet<>()
            );
        } catch (ValidationException e) {
            Logger.error(e, "Failed to order SQL Table Dependencies");
            return null;
        }
    }

    /**
     * Build a list of {@link PlannedStatement} objects in reverse dependency order, so that
     * referencing child tables are dropped before the parent tables they reference.
     * If the tables cannot be ordered, the source order is used.
     * @return A list of DROP_TABLE planned statements
     */
    public List buildDropTables(boolean keepIfReferenced) {
        List output = new ArrayList<>();

        boolean first = true;
        List toDrop = orderTablesByDependency();
        if(toDrop == null) {
            toDrop = this.source.getTables();
        }
        else {
            // Reversed on a copy, so the list from orderByDependencies is not changed. The null
            // fallback keeps source order, unreversed.
            toDrop = new ArrayList(toDrop);
            Collections.reverse(toDrop);
        }

        for (SqlTable table : (List<SqlTable>) toDrop) {

            String tableName = table.getName();

            // first is cleared by the first table reached, even if its statement is empty and
            // skipped.
            SqlFragment statementTemplate = statementBuilder.dropTableStatement(tableName, false, keepIfReferenced, first);
            first = false;

            // An empty drop statement adds nothing to the plan.
            if (statementTemplate.toSqlString().isEmpty()) {
                continue;
            }

            output.add(new PlannedStatement(
                    StatementType.DROP_TABLE,
                    statementTemplate,
                    null,
                    table,
                    Collections.emptyMap()));
        }

        return output;
    }

    /**
     * Depth-first: referenced rows are added before the row that references them, so inserts run
     * after the rows their foreign keys point to. A row is added only once, and is marked visited
     * before its references, so rows that reference each other end the recursion.
     */
    private void collectDependencies(LoadResult result, TableNode node, List output, Set visitedNodes) {
        if(visitedNodes.contains(node)) {
            return;
        }
        visitedNodes.add(node);
        for(SqlColumn col : node.getColumnValues().keySet()) {
            if(!col.isForeignKey()) {
                continue;
            }
            SqlForeignKeyColumn fkColumn = (SqlForeignKeyColumn)col;
            SqlRow ref = node.getColumnValues().get(fkColumn);
            if(ref == null) {
                continue;
            }
            SqlTable refTable = fkColumn.getReferencedTable();
            TableNode refNode = result.getTableMappings().get(refTable).findNode(ref);
            // Checked only when assertions are enabled. The referenced table's mapping must exist,
            // or get returns null and findNode throws.
            assert refNode != null;
            collectDependencies(result, refNode, output, visitedNodes);
        }
        output.add(node);
    }

    private PlannedStatement buildInsertFor(TableMapping refTableMapping, TableNode node) {
        List cols = new ArrayList<>();
        List vals = new ArrayList<>();

        Map nodeColumns = node.getColumnValues();

        // One value per table column, in column order; a column without a reference gets a typed
        // SQL null, so cols and vals stay the same length.
        for(SqlColumn col : refTableMapping.getTable().getColumns()) {
            cols.add(col.getName());
            SqlRow ref = (SqlRow) nodeColumns.get(col);
            if(ref != null) {
                vals.add(ref.getValue());
            }
            else {
                vals.add(new SqlValue(col.getSqlType(), null));
            }
        }

        String tableName = refTableMapping.getTable().getName();

        SqlFragment fragment = statementBuilder.insertInto(tableName, cols)
                .compile(vals);

        return new PlannedStatement(
                StatementType.INSERT_INTO,
                fragment,
                null,
                refTableMapping.getTable(),
                Collections.emptyMap()
        );
    }

    public List buildInserts(LoadResult result) {
        Set visitedNodes = new HashSet<>();

        List sortedNodes = new ArrayList<>();
        List output = new ArrayList<>();

        //Collect all rows and dependencies in proper order
        for(SqlTable refTable : source.getTables()) {
            // Tables with no mapping in the result produce no rows.
            TableMapping mapping = result.getTableMappings().get(refTable);
            if(mapping == null) {
                continue;
            }
            for(TableNode node : mapping.getNodes()) {
                collectDependencies(result, node, sortedNodes, visitedNodes);
            }
        }

        for(TableNode node : (List<TableNode>) sortedNodes) {
            //Skip rows which don't actually contain any data
            if(node.getColumnValues().isEmpty()) {
                continue;
            }
            //Build the insert statement
            SqlTable refTable = node.getMapping().getTable();
            // The table comes from the row's own mapping, because a dependency may belong to a
            // different table than the outer loop's.
            output.add(buildInsertFor(result.getTableMappings().get(refTable), node));
        }
        return output;
    }

}
