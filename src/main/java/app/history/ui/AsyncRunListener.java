/*
 * Selection listener that, on each selection, hands a call to restoreDocuments on the owner
 * reached through the given HistoryMenuListener to ShellTask.runOrShowError, along with that
 * owner's shell.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.purge.ShellTask;

class AsyncRunListener extends SelectionAdapter {

    final HistoryMenuListener toolbar;

    AsyncRunListener(HistoryMenuListener toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ShellTask.runOrShowError(() -> this.toolbar.owner.restoreDocuments(), this.toolbar.owner.getShell());
    }
}
