package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
final ExportTreeViewer host;
RefreshListener(ExportTreeViewer host) {
this.host = host;
}
/**
 * Refreshes the host export tree viewer.
 */
public void widgetSelected(SelectionEvent e) {
host.refresh();
}
}
