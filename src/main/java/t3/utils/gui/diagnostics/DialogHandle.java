/*
 * The minimal dialog surface DialogLauncher needs: create, open, and reach the shell to reactivate
 * it.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.widgets.Shell;

public interface DialogHandle {

    public Shell getShell();

    public void create();

    public int open();
}
