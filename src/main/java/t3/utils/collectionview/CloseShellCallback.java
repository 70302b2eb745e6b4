/*
 * Adapts CloseCallback to one SWT shell, so each call to close closes that shell; FindQueryDialog
 * registers it with its controller.
 */
package t3.utils.collectionview;

import org.eclipse.swt.widgets.Shell;

class CloseShellCallback implements CloseCallback {

    final Shell shell;
    final FindQueryDialog owner;

    CloseShellCallback(FindQueryDialog owner, Shell shell) {
        this.owner = owner;
        this.shell = shell;
    }

    @Override
    public void close() {
        shell.close();
    }
}
