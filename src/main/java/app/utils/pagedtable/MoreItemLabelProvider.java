/*
 * Fixed label for the right paging placeholder: the text "..." and a double-click hint as the
 * tooltip, for every element.
 */
package app.utils.pagedtable;

class MoreItemLabelProvider extends BaseLabelProvider {
    final PagedTableView view;

    MoreItemLabelProvider(PagedTableView view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        return "...";
    }

    @Override
    public String getToolTipText(Object element) {
        return "Double-click to view more";
    }
}
