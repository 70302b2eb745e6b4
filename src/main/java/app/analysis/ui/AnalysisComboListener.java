package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A new choice of documents to analyze activates the editor and enables the fields that apply to
 * it.
 */
class AnalysisComboListener extends SelectionAdapter {
   final AnalysisOptionsPage page;

   AnalysisComboListener(AnalysisOptionsPage page) {
      this.page = page;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.page.owner.activate();
      this.page.updateEnabledState();
   }
}
