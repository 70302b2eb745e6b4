/*
 * Holds a list of expressions as one selection node; the list reference is stored as given,
 * without checks.
 */
package t3.veltavio.expression;

import java.util.List;

public class ColumnSelection implements Expression {
    public final List columns;

    public ColumnSelection(List columns) {
        this.columns = columns;
    }
}
