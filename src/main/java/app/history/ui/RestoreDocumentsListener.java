/*
 * On selection, hands the owning tab's restoreDocuments, as a method reference, to
 * ShellTask.runOrShowError together with the tab's shell; the event itself is not used.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.purge.ShellTask;

/**
 * Restores the documents of the selected history action.
 */
class RestoreDocumentsListener extends SelectionAdapter {
  final CollectionHistoryTab owner;

  RestoreDocumentsListener(CollectionHistoryTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ShellTask.runOrShowError(owner::restoreDocuments, owner.getShell());
  }
}
