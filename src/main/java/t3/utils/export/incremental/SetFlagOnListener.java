/*
 * Sets showDataMaskingIntegration to true on the options dialog when the widget is selected. The
 * flag is only stored here.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetFlagOnListener extends SelectionAdapter {
    final ExportOptionsDialog settings;

    SetFlagOnListener(ExportOptionsDialog settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        settings.showDataMaskingIntegration = true;
    }
}
