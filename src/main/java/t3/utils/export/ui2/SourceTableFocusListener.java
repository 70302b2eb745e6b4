package t3.utils.export.ui2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the JSON import's source table gets the focus, the output preview is run again for the
 * selected source.
 */
class SourceTableFocusListener extends FocusAdapter {

    final JsonImportTab tab;

    SourceTableFocusListener(JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.startMaskingJob();
    }
}
