/*
 * Cancel handler: activates the task's editor, appends a cancelling line to the task log, then
 * asks the explorer to cancel that editor's run.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener extends SelectionAdapter {
   final AnalysisTask task;

   CancelListener(AnalysisTask task) {
      this.task = task;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.task.owner.activate();
      this.task.appendLog("\nCancelling ...");
      this.task.owner.explorer.cancel(this.task.owner);
   }
}
