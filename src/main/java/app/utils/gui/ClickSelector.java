/*
 * Mouse handler for a breadcrumb item. Pressing darkens the text field's background. Releasing
 * restores a lighter shade and, when the item's last recorded pointer position lies inside the
 * field's width and height, passes the lookup's table view to the action.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import t3.utils.widgets.PathTextField;

class ClickSelector extends MouseAdapter {
    final BreadcrumbItem panel;
    final PathTextField textField;
    final FieldValueDescriptor lookup;
    final Consumer action;
    ClickSelector(BreadcrumbItem panel, PathTextField textField, FieldValueDescriptor lookup, Consumer action) {
        this.panel = panel;
        this.textField = textField;
        this.lookup = lookup;
        this.action = action;
    }
    @Override
    public void mouseDown(MouseEvent e) {
        textField.setBackground(textField.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    }
    @Override
    public void mouseUp(MouseEvent e) {
        textField.setBackground(textField.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        Point sizing = textField.getSize();
        // Only act when the recorded position lies within the control's size
        if(panel.mouseX < sizing.x && panel.mouseY < sizing.y) {
            // With no lookup or no action, a click only changes the background colour.
            if(lookup != null && action != null) {
                action.accept(lookup.getTableView());
            }
        }
    }
}
