/*
 * A single-method callback with no arguments and no result.
 */
package app.utils.gui;

@FunctionalInterface
public interface TextChangeListener {
    abstract void textChanged();
}
