/*
 * On selection, runs the copy-path action held by the owning drag-and-drop composite.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
final DragAndDropComposite owner;
RunActionListener(DragAndDropComposite owner) {
this.owner = owner;
}
public void widgetSelected(SelectionEvent e) {
owner.copyPathAction.run();
}
}
