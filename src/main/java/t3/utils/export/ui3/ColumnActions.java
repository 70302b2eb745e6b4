/*
 * Callbacks for adding and removing a column.
 */
package t3.utils.export.ui3;

public interface ColumnActions {
    void onAdd();
    void onRemove();
}
