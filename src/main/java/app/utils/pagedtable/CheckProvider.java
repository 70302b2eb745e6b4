/*
 * Reads and sets a checked flag for a given element.
 */
package app.utils.pagedtable;

public interface CheckProvider {
    boolean isChecked(Object element);

    void setChecked(Object element, boolean value);
}
