/*
 * Starts a restore from the history tab. It builds a batch job from the tab's restore options and
 * opens the conflict dialog. On OK it passes the chosen mode, strategy and key sets to the restore
 * manager and routes the outcome to the onDone or onResult callback. On cancel it re-enables the
 * tab folder and clears the progress state.
 */
package app.history.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.history.batch.BatchJob;
import t3.history.batch.BatchJobBuilder;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;

class RestoreSelectionListener extends SelectionAdapter {
  final OpenConnection connectionManager;
  final CollectionHistoryTab owner;

  RestoreSelectionListener(CollectionHistoryTab tab, OpenConnection connection) {
    owner = tab;
    connectionManager = connection;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Bails out quietly when the tab or its tab item is gone, so a late event cannot touch
    // disposed widgets.
    if (owner.isDisposed()) {
      return;
    }

    ContainerTabItem tabItem = owner.getTabItem();
    if (SwtUtils.isUnavailable(tabItem)) {
      return;
    }

    // Proceeds only while this tab is the selected one in its folder and the restore manager
    // reports that it can restore.
    if (owner.getTabFolder2().getSelectedItem().getKey().equals(tabItem.getKey())
            && owner.restoreManager.canRestore()) {
      owner.restoreManager.setBusy(false);

      BatchJob job =
              new BatchJobBuilder()
                      .withConfig(owner.restoreManager.getOptions().options)
                      .withConnection(connectionManager)
                      .withAction(owner.restoreManager.getOptions().conflictSet)
                      .withMeta(owner.restoreManager.getOptions().restoreMode)
                      .build();

      ConflictResolutionDialog resolveConflictDialog =
              new ConflictResolutionDialog(
                      owner.getShell(),
                      owner.getDefaultTitle(),
                      connectionManager,
                      owner.restoreManager.getOptions().leftDocs,
                      owner.restoreManager.getOptions().rightDocs,
                      job,
                      owner.getTabItem());

      if (resolveConflictDialog.open() == Window.OK) {
        // The key sets go in third, second, first order: the comparison set, the target selection,
        // then the source selection.
        owner.restoreManager
                .restore(resolveConflictDialog.getApplyMode(),
                        resolveConflictDialog.getStrategy(),
                        resolveConflictDialog.getThirdResults(),
                        resolveConflictDialog.getSecondResults(),
                        resolveConflictDialog.getFirstResults())
                .thenAccept(aVoid -> {
                    owner.restoreManager.getOptions().onDone.run();
                })
                .exceptionally(e1 -> {
                    // Returning null completes the derived future normally, because the error has
                    // already been handed to onResult.
                    owner.restoreManager.getOptions().onResult.accept(e1);
                    return null;
                });
      } else {
        // Cancel path: undoes the busy UI state, namely the disabled tab folder and the running
        // progress dialog, then refreshes the toolbar.
        owner.tabFolder.setEnabled(true);
        owner.progressDialog.done();
        owner.updateToolbarState();
      }
    }
  }
}
