package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rebuilds the displayed URI whenever the attached control is selected.
 */
class ApplySelectionListener2 extends SelectionAdapter {
    final ViewHost dialog;

    ApplySelectionListener2(ViewHost dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.dialog.updateUri();
    }
}
