package app.utils.connman;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns the page size field on when a custom page size is chosen.
 */
class CustomPageSizeListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    CustomPageSizeListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.pageSizeText.setEnabled(true);
    }
}
