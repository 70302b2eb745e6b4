/*
 * Rebuilds the unit table's context menu on every showing, so the enabled state of its items
 * follows the current selection of the owner's unit viewer; both items call back into the owning
 * tab.
 */
package t3.eldanex.gui.intellishell.script;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the unit table's context menu each time it opens: edit and remove the selected units.
 */
class UnitMenuListener extends MenuAdapter {

    UnitMenuListener(IntelliShellScriptTab o, Menu m) {
        owner = o;
        menu = m;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first; without this each opening would append another pair.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        // With an empty selection both items are still shown, but disabled.
        boolean selected = !owner.unitViewer.getStructuredSelection().isEmpty();
        MenuItem edit = new MenuItem(menu, SWT.PUSH);
        edit.setText("Edit unit");
        edit.setEnabled(selected);
        edit.addListener(SWT.Selection, event -> owner.editSelectedUnits());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove unit");
        remove.setEnabled(selected);
        remove.addListener(SWT.Selection, event -> owner.removeSelectedUnits());
    }

    final IntelliShellScriptTab owner;
    final Menu menu;
}
