/*
 * On selection, applies SelectionActions to the current selection of the panel's control, reading
 * the selection at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.actions.SelectionActions;

class SelectionActionListener extends SelectionAdapter {
final MainController panel;
SelectionActionListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
SelectionActions.apply(panel.control.getSelection());
}
}
