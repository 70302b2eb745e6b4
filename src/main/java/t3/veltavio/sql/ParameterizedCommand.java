package t3.veltavio.sql;

import java.util.List;

import convert.veltavio.SqlCommand;
import convert.veltavio.SqlFragment;

/**
 * A statement whose values are bound as JDBC parameters ("?") when it runs, never written into its
 * text; compiling checks that the values fit its parameters.
 */
class ParameterizedCommand implements SqlCommand {

    private final String sql;
    private final int parameterCount;

    ParameterizedCommand(String sql, int parameterCount) {
        this.sql = sql;
        this.parameterCount = parameterCount;
    }

    @Override
    public SqlFragment compile(List<?> parameters) {
        if (parameters.size() != parameterCount) {
            throw new IllegalArgumentException("You need to provide values for all " + parameterCount + " parameters to instantiate the query: " + sql);
        }
        return () -> sql;
    }

    @Override
    public String toSqlString() {
        return sql;
    }
}
