/*
 * Holds a list of expressions as one list node, keeping the caller's list reference unchanged.
 */
package t3.veltavio.expression;

import java.util.List;

public class ExpressionList implements Expression {
    public final List items;

    public ExpressionList(List items) {
        this.items = items;
    }
}
