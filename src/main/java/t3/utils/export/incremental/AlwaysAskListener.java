/*
 * Selection listener that records ASK_NEXT_TIME as the update policy of the options dialog it was
 * given, and changes nothing else.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

class AlwaysAskListener extends SelectionAdapter {
    final ExportOptionsDialog settings;

    AlwaysAskListener(ExportOptionsDialog settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only stores the choice; whatever reads targetUpdateMode later applies it.
        settings.targetUpdateMode = UpdatePolicy.ASK_NEXT_TIME;
    }
}
