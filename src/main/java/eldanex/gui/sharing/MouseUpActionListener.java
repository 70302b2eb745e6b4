/*
 * Mouse-up handler for a sidebar tab. A click that arrives while a popup is closing is consumed
 * and clears the flag; any other click marks the tab active (only when the sidebar is expanded)
 * and runs the tab's action.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import app.eldanex.gui.AppWindow;

class MouseUpActionListener extends MouseAdapter {

    final SidebarTab folderModel;
    final Runnable action;

    MouseUpActionListener(final SidebarTab folderModel, final Runnable action) {
        this.folderModel = folderModel;
        this.action = action;
    }

    @Override
    public void mouseUp(final MouseEvent e) {
        // ResourcePopupWindow.close sets this flag and a CloseWindowTask clears it one second
        // later, so a mouse-up inside that second does not run the action.
        if (AppWindow.getInstance().isPopupClosing()) {
            AppWindow.getInstance().setPopupClosing(false);

        } else {
            if (!AppWindow.getInstance().getSidebar().isSidebarCollapsed()) {
                folderModel.setActive(true);
            }
            action.run();
        }
    }
}
