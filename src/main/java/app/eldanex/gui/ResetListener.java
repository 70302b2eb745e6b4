package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {
  final RecentQueriesMenuListener owner;

  ResetListener(RecentQueriesMenuListener owner) {
    super();
    this.owner = owner;
  }

  public void widgetSelected(final SelectionEvent e) {
    // Opens the query manager through the static AppWindow instance. The owner field is not consulted.
    AppWindow.getInstance().openQueryManager();
  }
}
