/*
 * Sets the owning options dialog's target update mode to ALWAYS_UPDATE each time the attached
 * widget is selected. The dialog reads that field itself, and nothing is refreshed here.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

class AlwaysUpdateListener extends SelectionAdapter{
    final ExportOptionsDialog settings;

    AlwaysUpdateListener(ExportOptionsDialog settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        settings.targetUpdateMode = UpdatePolicy.ALWAYS_UPDATE;

    }
}
