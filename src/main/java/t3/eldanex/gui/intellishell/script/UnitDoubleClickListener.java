package t3.eldanex.gui.intellishell.script;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click in the unit table opens the selected units in their tabs.
 */
class UnitDoubleClickListener extends MouseAdapter {

    UnitDoubleClickListener(IntelliShellScriptTab o) {
        owner = o;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.editSelectedUnits();
    }

    final IntelliShellScriptTab owner;
}
