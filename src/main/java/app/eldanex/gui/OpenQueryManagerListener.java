package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenQueryManagerListener extends SelectionAdapter {
  final RecentQueriesMenuListener owner;

  OpenQueryManagerListener(RecentQueriesMenuListener owner) {
    super();
    this.owner = owner;
  }

  public void widgetSelected(final SelectionEvent e) {
    // Opens the query manager through the static AppWindow instance. The owner field is not consulted.
    AppWindow.getInstance().openQueryManager();
  }
}
