/*
 * An unchecked exception that carries a wizard page and a predicate over a Shell. The predicate is
 * evaluated through test.
 */
package t3.utils.gui.dialogs2;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

public class ShellCheckException extends RuntimeException {
    final AbstractWizardPage page;
    protected final Function check;

    public ShellCheckException(AbstractWizardPage page, Function check) {
        this.page = page;
        // A null check makes construction fail at once with a NullPointerException.
        this.check = Objects.requireNonNull(check);
    }

    public ShellCheckException(AbstractWizardPage page) {
        // Without a predicate, test returns false for every shell.
        this(page, (shell) -> {
            return false;
        });
    }

    public boolean test(Shell shell) {
        // A predicate that returns null makes unboxing throw a NullPointerException.
        return (Boolean)this.check.apply(shell);
    }
}
