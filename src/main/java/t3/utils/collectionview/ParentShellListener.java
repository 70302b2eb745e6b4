package t3.utils.collectionview;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Gives the focus back to the parent window when the popup closes.
 */
class ParentShellListener extends ShellAdapter {

    final Shell shell;
    final Shell parent;

    ParentShellListener(Shell shell, Shell parent) {
        this.shell = shell;
        this.parent = parent;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        if (!parent.isDisposed()) {
            parent.setActive();
        }
    }
}
