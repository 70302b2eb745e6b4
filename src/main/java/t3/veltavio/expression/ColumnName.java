/*
 * Wraps one column name string as an expression node, and rejects a null name when the node is
 * built.
 */
package t3.veltavio.expression;

import org.apache.commons.lang3.Validate;

public class ColumnName implements Expression {
    public final String value;

    public ColumnName(String value) {
        Validate.notNull(value);
        this.value = value;
    }
}
