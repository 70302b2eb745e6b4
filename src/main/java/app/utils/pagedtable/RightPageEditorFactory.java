/*
 * Turns an edit attempt on the right placeholder into a page to the right; canEdit always returns
 * false.
 */
package app.utils.pagedtable;

class RightPageEditorFactory implements CellEditorFactory {

    final PagedTableView view;

    RightPageEditorFactory(PagedTableView view) {
        this.view = view;
    }

    @Override
    public boolean canEdit(Object element) {
        this.view.pageRight();
        return false;
    }
}
