/*
 * Marker type with no methods that the expression node classes implement, so any node can be
 * passed as an Expression.
 */
package t3.veltavio.expression;

public interface Expression {
}
