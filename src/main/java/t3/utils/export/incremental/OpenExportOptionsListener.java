package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button listener that opens the export settings of the unit panel's job.
 */
class OpenExportOptionsListener extends SelectionAdapter {
    final ExportUnitPanel page;

    OpenExportOptionsListener(ExportUnitPanel page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.openExportOptions();
    }
}
