package t3.utils.widgets;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

/**
 * Runs native modal dialogs over a shell.
 */
final class ModalDialogRunner {

    private ModalDialogRunner() {
    }

    /**
     * Brings shell to the front and runs dialog over it. Gives fallback when the shell is gone or
     * the dialog gives nothing.
     */
    static Object runModal(Shell shell, Supplier<Object> dialog, Object fallback) {
        if (shell == null || shell.isDisposed()) {
            return fallback;
        }
        shell.forceActive();
        Object result = dialog.get();
        return result != null ? result : fallback;
    }
}
