/*
 * Activation listener that pages the given PagedTableView to the right when activated.
 */
package app.utils.pagedtable;

class RightPageCallback implements ActivationListener {
    final PagedTableView view;

    RightPageCallback(PagedTableView view) {
        this.view = view;
    }

    @Override
    public void onActivate() {
        this.view.pageRight();
    }
}
