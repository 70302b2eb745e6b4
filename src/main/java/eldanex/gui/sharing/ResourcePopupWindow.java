/*
 * Borderless tool popup that borrows an existing composite. It moves the content into its own host
 * when created and hands it back to the earlier parent on close. It sits beside an anchor
 * rectangle near the bottom of the main application window and closes when it loses activation.
 * Closing sets the app-wide popup-closing flag, which a CloseWindowTask clears one second later.
 */
package eldanex.gui.sharing;

import java.util.Timer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.theming.Theme;

public class ResourcePopupWindow extends Window {

    /**
     * The borrowed content; its parent changes while the popup is open.
     */
    private Composite parentComposite;
    /**
     * Parent recorded by reparent and used by restoreParent to put the content back.
     */
    private Composite originalParent;
    /**
     * Offset within the main window; its right edge sets the popup's x, and its height sets both
     * the popup's height and its y.
     */
    protected final Rectangle anchorRect;
    private final Runnable closeCallback;

    protected ResourcePopupWindow(final Shell parentShell, final Composite content,
                                  final Rectangle rect, final int modal,
                                  final Runnable closeCallback) {
        super(parentShell);
        // NO_TRIM removes the title bar and border, TOOL makes a tool window, and RESIZE lets the
        // user resize it.
        setShellStyle(SWT.NO_TRIM | SWT.TOOL | SWT.RESIZE);
        this.parentComposite = content;
        this.anchorRect = rect;
        this.closeCallback = closeCallback;
    }

    @Override
    protected Control createContents(final Composite parent) {
        final WindowHost host = new WindowHost(this, parent, SWT.NONE, this);
        host.setLayout(GridLayoutBuilder.createCompact().extendedMargins(0, 1, 1, 1).build());
        host.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());

        // The border is repainted with the theme's smooth-border colour, falling back to system
        // gray.
        host.addPaintListener(e -> SwtUtils.drawBorder(e.gc, host, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, true));

        reparent(host);

        return host;
    }

    protected void reparent(final Composite host) {
        // The old parent must be read before setParent, or it could not be restored later.
        originalParent = parentComposite.getParent();
        parentComposite.setParent(host);
    }

    protected void restoreParent() {
        // If the old parent is already disposed, the content stays in the host and is disposed
        // with the popup's shell.
        if (!SwtUtils.isDisposed(originalParent)) {
            parentComposite.setParent(originalParent);
        }
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        // Activating any other window closes the popup, which also returns its content.
        newShell.addListener(SWT.Deactivate, e -> close());
    }

    @Override
    protected Point getInitialLocation(final Point initialSize) {
        final Rectangle mainAppWindow = AppWindow.getInstance().getShell().getBounds();
        // Example at scale 1: main window at (100,50) sized 1000x800, anchor x=0, width 48, height
        // 300, sidebar margins 2. Then x = 100+0+48+2+1 = 151 and y = 50+800-300-2-1 = 547, so the
        // popup's bottom is at 847, three pixels above the window's bottom edge at 850.
        return new Point(mainAppWindow.x + anchorRect.x + anchorRect.width + ((GridLayout) AppWindow.getInstance().getSidebar().getLayout()).marginLeft + SwtUtils.scale(1),
                mainAppWindow.y + mainAppWindow.height - anchorRect.height - ((GridLayout) AppWindow.getInstance().getSidebar().getLayout()).marginBottom - SwtUtils.scale(1));
    }

    @Override
    protected Point getInitialSize() {
        // Fixed width of 305 scaled pixels; the height matches the anchor.
        return new Point(SwtUtils.scale(305), anchorRect.height);
    }

    @Override
    public boolean close() {
        // Content is restored before super.close disposes the shell; otherwise it would be
        // disposed along with the host.
        restoreParent();
        closeCallback.run();
        AppWindow.getInstance().setPopupClosing(true);
        final Timer timer = new Timer();
        // The task clears the flag one second later on the timer thread and then ends the timer.
        timer.schedule(new CloseWindowTask(this, timer), 1000L);
        return super.close();
    }
}
