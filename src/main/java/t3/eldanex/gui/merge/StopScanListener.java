package t3.eldanex.gui.merge;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Stop scan": the scan of the foreign collection ends after the document being read, and what
 * it found so far is shown.
 */
class StopScanListener extends SelectionAdapter {
 final FieldSelectionPage page;

 StopScanListener(FieldSelectionPage page) {
  this.page = page;
 }

 @Override
 public void widgetSelected(SelectionEvent e) {
  page.scanCancelled = true;
 }
}
