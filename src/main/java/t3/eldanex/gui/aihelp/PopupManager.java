package t3.eldanex.gui.aihelp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Pops the helper's content out of its tab into a window of its own, and back in.
 */
class PopupManager {
    private final Composite content;
    private final String title;
    private final Runnable onPopIn;
    private final Runnable onPopOut;
    /** Where the content lives while it is not popped out. */
    private Composite home;
    private Shell shell;

    PopupManager(Composite content, String title, Runnable onPopIn, Runnable onPopOut) {
        this.content = content;
        this.title = title;
        this.onPopIn = onPopIn;
        this.onPopOut = onPopOut;
    }

    /** Moves the content into a new window. */
    void show(Display display) {
        home = content.getParent();
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(title);
        shell.setLayout(new FillLayout());
        // closing the window puts the content back into the tab
        shell.addListener(SWT.Close, e -> {
            e.doit = false;
            hide();
        });
        content.setParent(shell);
        shell.setSize(520, 720);
        shell.open();
        home.layout(true, true);
        onPopIn.run();
    }

    /** Moves the content back into the tab and closes the window. */
    void hide() {
        if (shell == null) {
            return;
        }
        Shell window = shell;
        shell = null;
        if (!home.isDisposed() && !content.isDisposed()) {
            content.setParent(home);
            home.layout(true, true);
        }
        window.dispose();
        onPopOut.run();
    }

    void dismiss() {
        hide();
    }

    /** Closes the window with the content in it (the tab is gone). */
    void dispose() {
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
        shell = null;
    }
}
