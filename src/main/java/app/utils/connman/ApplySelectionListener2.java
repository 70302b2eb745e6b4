package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rebuilds the displayed URI whenever the attached control is selected.
 */
class ApplySelectionListener2 extends SelectionAdapter {
    final ExportUriDialog dialog;

    ApplySelectionListener2(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.dialog.updateUri();
    }
}
