/*
 * Runs keyed lookup queries against one SQL connection. query builds a statement that selects the
 * requested columns of a table and matches a list of key tuples, then binds the key values as
 * typed SQL parameters. Column types come from the table model, which is read once per statement
 * and cached.
 */
package t3.utils.ak.lookup;

import static t3.veltavio.expression.Expressions.columnNames;
import static t3.veltavio.expression.Expressions.exprList;
import static t3.veltavio.expression.Query.ofColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import convert.veltavio.QualifiedColumn;
import convert.veltavio.SqlCommand;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.expression.Expression;
import t3.veltavio.model.Cell;
import t3.veltavio.model.ColumnModel;
import t3.veltavio.model.TableModel;
import t3.veltavio.sql.Dialect;
import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlValue;

class QueryExecutor {
    private final SqlConnection connection;
    /**
     * Maps each QualifiedColumn to its TableModel, so the connection's metadata is read once per
     * statement for the life of this executor.
     */
    private final Map planCache = new HashMap();

    public QueryExecutor(SqlConnection connection) {
        this.connection = connection;
    }

    List query(QualifiedColumn statement, List outputNames, List rowNames, List rowValues) {
        Dialect builder = connection.createStatementBuilder();
        builder.setQualifiers(statement.getSchema(), statement.getTable());
        Expression exprs;
        // When there are no key columns or no key tuples, no row-matching expression is built and
        // null is passed instead.
        if (rowNames.isEmpty() || rowValues.isEmpty()) {
            exprs = null;
        } else {
            Expression row = columnNames(rowNames);
            // Holds one copy of the key-column tuple per value tuple; for example, names [a, b]
            // with 3 tuples give three (a, b) entries, and collectRows then produces 6 parameters
            // in the same order.
            exprs = exprList(Collections.nCopies(rowValues.size(), row));
        }
        SqlCommand command = builder.build(ofColumns(outputNames).setAlias(statement.getColumn()).setType(exprs));
        List rows = this.collectRows(statement, rowNames, rowValues);
        return connection.queryRows(command, rows);
    }

    private List collectRows(QualifiedColumn statement, List rowNames, List rowValues) {
        List result = new ArrayList();
        for(List keyed : (List<List>) rowValues) {
            result.addAll(this.buildRows(statement, rowNames, keyed));
        }
        return result;
    }

    private List buildRows(QualifiedColumn statement, List rowNames, List rowValues) {
        TableModel model = (TableModel)this.planCache.computeIfAbsent(statement,
                (Function<QualifiedColumn, TableModel>) (sql) -> this.connection.getTableModel(sql));
        List row = new ArrayList();
        for(int i = 0; i < rowNames.size(); ++i) {
            String name = (String)rowNames.get(i);
            Object rawValue = ((Cell)rowValues.get(i)).getValue();
            // Each value is paired with the type of the column named at the same index, mapped
            // through SqlTypeVisitor.
            ColumnModel column = (ColumnModel)model.findColumn(name).get();
            SqlType type = (SqlType)column.getType().visit(new SqlTypeVisitor(this));
            row.add(new SqlValue(type, rawValue));
        }
        return row;
    }
}
