package convert.veltavio;

import app.veltavio.tosql.SqlValue;

import java.util.Collections;
import java.util.List;

/**
 * A SQL command which can be compiled to take different parameters.
 */
public interface SqlCommand {
    /**
     * Takes a list of parameters and returns a SQL fragment.
     *
     * @param parameters list of parameters for a fragment
     * @return a SQL fragment
     */
    SqlFragment compile(List<?> parameters);

    /**
     * List.of rejects null elements with NullPointerException and passes an immutable list to
     * compile.
     */
    default SqlFragment compileTypes(SqlValue... parameters) {
        return compile(List.of(parameters));
    }

    /**
     * Compiles with an empty parameter list.
     */
    default SqlFragment compileEmpty() {
        return compile(Collections.emptyList());
    }

    String toSqlString();
}
