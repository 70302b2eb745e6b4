/*
 * Labels the placeholder row with a fixed ellipsis and a double-click tooltip; both methods ignore
 * the element passed in.
 */
package app.utils.pagedtable;

// Inline LabelProvider for the "more items" row.
class MoreLabelProvider extends BaseLabelProvider {
    final PagedTableView owner;
    MoreLabelProvider(PagedTableView owner) {
        this.owner = owner;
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
