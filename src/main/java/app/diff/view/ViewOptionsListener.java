/*
 * On a mouse press on the label, pops up the given menu just below that label.
 */
package app.diff.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

/**
 * Opens the view options menu under the "View Options" label.
 */
class ViewOptionsListener extends MouseAdapter {
    final CompareView view;
    final Label label;
    final Composite buttonPanel;
    final Menu menu;

    ViewOptionsListener(CompareView view, Label label, Composite buttonPanel, Menu menu) {
        this.view = view;
        this.label = label;
        this.buttonPanel = buttonPanel;
        this.menu = menu;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // The label's bounds go through the button panel's toDisplay to screen coordinates, which
        // Menu.setLocation expects; y plus height puts the menu's top at the label's bottom edge.
        menu.setLocation(buttonPanel.toDisplay(label.getBounds().x, label.getBounds().y + label.getBounds().height));
        menu.setVisible(true);
    }
}
