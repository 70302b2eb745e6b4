package app.utils.pagedtable;

class ActionDelegate implements ActivationListener {
    final PagedTableView owner;
    ActionDelegate(PagedTableView view) {
        owner = view;
    }
    @Override
    public void onActivate() {
        // Activation always calls the owner's pageLeft, whatever the source.
        owner.pageLeft();
    }
}
