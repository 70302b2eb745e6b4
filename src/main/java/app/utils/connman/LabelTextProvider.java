/*
 * Single-method contract that turns any object into its display label.
 */
package app.utils.connman;

public interface LabelTextProvider {
    String toLabel(Object obj);
}
