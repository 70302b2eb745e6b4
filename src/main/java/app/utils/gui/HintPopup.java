package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A small hint popup shown at a point of the screen: a text whose link ({@code <a>...</a>}) runs
 * an action and closes the popup.
 */
public class HintPopup {

    private final Shell shell;

    public HintPopup(Point location, Shell parentShell, String text, Runnable linkAction) {
        shell = new Shell(parentShell, SWT.NO_TRIM | SWT.TOOL | SWT.ON_TOP);
        shell.setBackground(parentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setLayout(GridLayoutBuilder.create().margins(8, 8).build());

        Link link = new Link(shell, SWT.NONE);
        link.setText(text);
        link.setBackground(shell.getBackground());
        link.setForeground(parentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        link.addListener(SWT.Selection, event -> runAction(linkAction));

        shell.pack();
        shell.setLocation(location.x + SwtUtils.scale(10), location.y);
        shell.setVisible(true);
    }

    /** Closes the popup and runs the action. */
    public void runAction(Runnable action) {
        close();
        action.run();
    }

    public void close() {
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
