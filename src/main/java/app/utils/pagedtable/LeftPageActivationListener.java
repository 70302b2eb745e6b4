/*
 * Activation callback that calls pageLeft on the owning PagedTableView.
 */
package app.utils.pagedtable;

class LeftPageActivationListener implements ActivationListener {
    final PagedTableView owner;
    LeftPageActivationListener(PagedTableView view) {
        owner = view;
    }
    @Override
    public void onActivate() {
        owner.pageLeft();
    }
}
