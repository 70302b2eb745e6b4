/*
 * Run button handler: activates the editor first, then starts the analysis through runAnalysis.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
   final AnalysisEditor owner;

   RunSelectionListener(AnalysisEditor owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.owner.activate();
      this.owner.runAnalysis();
   }
}
