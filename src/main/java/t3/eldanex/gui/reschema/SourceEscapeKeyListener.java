/*
 * Pressing Escape in the source tree clears its selection and then refreshes the source toolbar,
 * since deselecting from code fires no selection event that would do so.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class SourceEscapeKeyListener extends KeyAdapter {
    final ReschemaEditor host;
    final Tree tree;

    SourceEscapeKeyListener(ReschemaEditor host, Tree tree) {
        this.host = host;
        this.tree = tree;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
            tree.deselectAll();
            host.updateSourceToolbar();
        }
    }
}
