package t3.eldanex.gui.intellishell.script;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switching between the overview and the unit tabs puts the Edit and Remove buttons in step with
 * the selected tab.
 */
class TabSwitchListener extends SelectionAdapter {

    TabSwitchListener(IntelliShellScriptTab o) {
        owner = o;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateButtons();
    }

    final IntelliShellScriptTab owner;
}
