package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Stop scan": stops the running field scan; its callbacks then show the fields found so far.
 */
class StopScanListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    StopScanListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.stopScanButton.setEnabled(false);
        owner.scanLabel.setText(FieldSelectionPanel.stoppingScanMessage);
        owner.scanLabel.requestLayout();
        owner.scanRunner.stop();
    }
}
