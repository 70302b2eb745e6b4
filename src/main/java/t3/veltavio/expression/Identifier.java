/*
 * Wraps one identifier string as an expression node, and rejects a null value when the node is
 * built.
 */
package t3.veltavio.expression;

import org.apache.commons.lang3.Validate;

public class Identifier implements Expression {
    public final String value;

    public Identifier(String value) {
        Validate.notNull(value);
        this.value = value;
    }
}
