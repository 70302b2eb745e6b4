/*
 * Runs the panel's send callback when the Send button is selected, the same callback the keyboard
 * shortcut uses.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SendListener extends SelectionAdapter {

    final QueryInputPanel panel;

    SendListener(QueryInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {
        this.panel.onSend.run();
    }

}
