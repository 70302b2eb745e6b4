/*
 * Turns an edit attempt on the left placeholder into a page to the left, returning false so that
 * no editor opens.
 */
package app.utils.pagedtable;

class LeftPageEditorFactory implements CellEditorFactory {
    final PagedTableView pairHolder;

    LeftPageEditorFactory(PagedTableView pairHolder){
        this.pairHolder = pairHolder;
    }


    @Override
    public boolean canEdit(Object element) {
        pairHolder.pageLeft();
        return false;
    }
}
