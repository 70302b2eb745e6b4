/*
 * Wraps a single inner expression as a node of its own; the inner value is not checked for null.
 */
package t3.veltavio.expression;

public class ExpressionWrapper implements Expression {
    public final Expression inner;

    public ExpressionWrapper(Expression inner) {
        this.inner = inner;
    }
}
