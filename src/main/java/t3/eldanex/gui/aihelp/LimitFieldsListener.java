package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "limit the number of field names" option: a change is saved with the helper's state.
 */
class LimitFieldsListener extends SelectionAdapter {
    final QueryInputPanel panel;

    LimitFieldsListener(QueryInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onTextCommit.run();
    }
}
