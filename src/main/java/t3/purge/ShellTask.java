/*
 * Runs a task on the calling thread; if it throws, the exception is shown in an error dialog
 * titled Error for the given shell, scheduled through SwtUtils.asyncExec.
 */
package t3.purge;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

@FunctionalInterface
public interface ShellTask {

    void run() throws Exception;

    static void runOrShowError(ShellTask task, Shell shell) {
        try {
            task.run();
        } catch (Exception e) {
            SwtUtils.asyncExec(() -> DialogUtils.showError(shell, "Error", e));
        }
    }

}
