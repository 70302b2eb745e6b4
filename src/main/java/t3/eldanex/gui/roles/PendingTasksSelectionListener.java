/*
 * On each selection event, drains the host's pendingTasks queue one poll at a time. Tasks queued
 * while draining also run, and a task that throws ends the loop with the rest still queued.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PendingTasksSelectionListener extends SelectionAdapter {
  final ReadOnlyChecker host;

  PendingTasksSelectionListener(ReadOnlyChecker roleManagerPanel) {
    this.host = roleManagerPanel;
  }

    @Override public void widgetSelected(SelectionEvent e)
    {
      // Run all queued tasks.
      while(!host.pendingTasks.isEmpty()) {
        Runnable runme = (Runnable) host.pendingTasks.poll();
        runme.run();
      }
    }
  }
