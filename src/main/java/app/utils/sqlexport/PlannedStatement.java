package app.utils.sqlexport;

import java.util.Map;

import convert.veltavio.SqlFragment;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * Holds the references as passed, with no copies or checks; fields never change after
 * construction. columnPositions is a raw Map, so callers cast its entries.
 */
public class PlannedStatement {
        private StatementType statementType;
        private SqlTable sqlTarget;
        private Map columnPositions;
        private SqlFragment statement;
        private SqlFragment template;

        public PlannedStatement(StatementType statementType, SqlFragment statement,
                                SqlFragment template, SqlTable sqlTarget, Map columnPositions) {
            this.statementType = statementType;
            this.sqlTarget = sqlTarget;
            this.statement = statement;
            this.columnPositions = columnPositions;
            this.template = template;
        }

        public StatementType getStatementType() {
            return statementType;
        }

        public SqlTable getSqlTarget() {
            return sqlTarget;
        }

        public SqlFragment getStatement() {
            return statement;
        }

        public SqlFragment getTemplate() {
            return template;
        }

        public Map getColumnPositions() {
            return columnPositions;
        }
    }
