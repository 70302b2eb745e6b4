/*
 * An SWT composite that keeps a reference to the drag-and-drop composite that owns it.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite {
final DragAndDropComposite owner;
public OwnedComposite(DragAndDropComposite owner, Composite parent, int style) {
super(parent, style);
this.owner = owner;
}
}
