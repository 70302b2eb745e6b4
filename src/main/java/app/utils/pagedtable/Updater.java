/*
 * Callback that PagedTableView runs after each page move to the left or right.
 */
package app.utils.pagedtable;

public interface Updater {
    void update();
}
