/*
 * Shows a popup next to the info tool bar explaining that the bundled option is unavailable. The
 * panel attaches this listener only when it finds no bundled tool.
 */
package t3.utils.connman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppInfo;
import app.utils.gui.PopupShells;

class InfoPopupListener extends SelectionAdapter {

    /**
     * The composite supplies the parent shell, and the tool bar is passed to PopupShells along
     * with it.
     */
    final Composite composite;
    final ToolBar toolBar;
    final ToolPathPanel panel;

    InfoPopupListener(ToolPathPanel panel, Composite composite, ToolBar toolBar) {
        this.panel = panel;
        this.composite = composite;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Shell popup = PopupShells.createPopupFor(
            composite.getShell(),
            "This option is only available in versions of " + AppInfo.getName() + " with bundled mongo tools.",
            200, 200, toolBar
        );
        popup.setVisible(true);
        popup.setFocus();
    }
}
