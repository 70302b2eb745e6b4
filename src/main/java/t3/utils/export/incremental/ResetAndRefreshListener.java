/*
 * On selection, resets the export unit panel and then refreshes it. The refresh comes second so
 * that it shows the reset state.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndRefreshListener extends SelectionAdapter{
    final ExportUnitPanel page;

    ResetAndRefreshListener(ExportUnitPanel page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.reset();
        page.refresh();
    }
}
