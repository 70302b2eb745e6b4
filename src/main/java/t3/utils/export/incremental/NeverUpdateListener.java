/*
 * Sets the owning options dialog's target update mode to NEVER_UPDATE each time the attached
 * widget is selected. Nothing else is changed.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

class NeverUpdateListener extends SelectionAdapter{
    final ExportOptionsDialog settings;

    NeverUpdateListener(ExportOptionsDialog settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        settings.targetUpdateMode = UpdatePolicy.NEVER_UPDATE;

    }
}
