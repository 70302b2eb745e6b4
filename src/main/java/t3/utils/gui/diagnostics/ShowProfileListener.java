/*
 * On mouse-down, switches the preferences dialog to the profile page. It highlights the status bar
 * in selection colours, resets the category tree selection and updates the page header. It then
 * brings the profile page's composite to the top of the page container.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeSettings;

class ShowProfileListener extends MouseAdapter {
    final PreferencesDialog owner;

    ShowProfileListener(PreferencesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent event) {
        // System list-selection colours are used only on Windows with a theme that uses system
        // colours; every other case takes the selection colours from ColorUtils.
        if (!Platform.isWindows() || !ThemeSettings.current.usesSystemColors()) {
            this.owner.statusBar.applyColors(ColorUtils.getSelectionBackground(), ColorUtils.getSelectionForeground());
        } else {
            this.owner.statusBar.applyColors(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION), Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        }

        this.owner.treeViewer.setSelection(null);
        this.owner.pageHeader.update(this.owner.profilePage);
        // Changing topControl alone does not repaint, so the container is laid out again for the
        // profile page to appear.
        this.owner.pageContainerLayout.topControl = this.owner.profilePage.getPage().getComposite();
        this.owner.pageContainer.layout();
    }
}
