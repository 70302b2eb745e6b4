/*
 * Calls refresh on the export unit panel every time the attached control gains focus. Focus loss
 * does nothing.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RefreshOnFocusListener extends FocusAdapter{
    final ExportUnitPanel page;

    RefreshOnFocusListener(ExportUnitPanel page) {
        this.page = page;
    }

    @Override
    public void focusGained(FocusEvent e) {
        page.refresh();
    }
}
