package app.utils.pagedtable;

/**
 * Cells of the "more" column on the left of a paged table.
 */
class LeftMoreLabelProvider extends BaseLabelProvider {
    final PagedTableView view;

    LeftMoreLabelProvider(PagedTableView view) {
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
