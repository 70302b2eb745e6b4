/*
 * Documentation button handler that first checks the schema feature through AppInfo and stops if
 * the check fails, then activates the editor. When the last result counted zero documents, it
 * shows an error instead of opening the properties view.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.gui.dialogs.DialogUtils;

class GenerateDocsListener extends SelectionAdapter {
   final AnalysisEditor owner;

   GenerateDocsListener(AnalysisEditor owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (!AppInfo.checkFeature(this.owner.getShell(), Feature.SCHEMA_EXPLORER)) {
         return;
      }
      this.owner.activate();
      if (this.owner.resultPanel.queryResult.getTotalCount() == 0L) {
         DialogUtils.showError(this.owner.getShell(), "Cannot Generate Documentation", "0 documents processed by schema analyzer. Cannot generate documentation.");
      } else {
         this.owner.resultPanel.openProperties();
      }
   }
}
