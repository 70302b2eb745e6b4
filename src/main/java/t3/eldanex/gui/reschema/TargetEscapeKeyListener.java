/*
 * Pressing Escape in the target tree clears its selection. Because deselectAll raises no selection
 * event, the toolbar is then updated explicitly with an empty selection. Other keys are ignored.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class TargetEscapeKeyListener extends KeyAdapter
{
    final Tree tree;
    final ReschemaEditor controller;

    TargetEscapeKeyListener(ReschemaEditor controller, Tree tree)
    {
        this.controller = controller;
        this.tree = tree;
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        if (event.keyCode == SWT.ESC) {
            tree.deselectAll();
            controller.updateTargetToolbar(new StructuredSelection());
        }
    }
}
