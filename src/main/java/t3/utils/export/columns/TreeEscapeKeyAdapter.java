/*
 * Clears the whole selection of the given tree when Escape is pressed and lets other keys pass
 * untouched. It holds its FieldTreePanel owner but acts only on the tree.
 */
package t3.utils.export.columns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class TreeEscapeKeyAdapter extends KeyAdapter {
    final Tree tree;
    final FieldTreePanel owner;

    TreeEscapeKeyAdapter(FieldTreePanel owner, Tree tree) {
        this.owner = owner;
        this.tree = tree;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if(e.keyCode == SWT.ESC) {
            tree.deselectAll();
        }
    }
}
