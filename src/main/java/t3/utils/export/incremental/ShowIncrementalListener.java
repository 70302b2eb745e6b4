/*
 * Sets the export settings to show incremental execution each time its widget is selected, without
 * asking the user.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowIncrementalListener extends SelectionAdapter {
    final ExportOptionsDialog settings;

    ShowIncrementalListener(ExportOptionsDialog settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Showing needs no confirmation; only hiding asks (HideIncrementalExecutionListener).
        settings.showIncrementalExecution = true;
    }
}
