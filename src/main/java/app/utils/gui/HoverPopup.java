/*
 * Shows text in a small pop-up shell placed near a screen point, with an optional styled title and
 * an optional Refresh link. When hover tracking is on, the popup closes once the mouse leaves it.
 * Clicks on the text are debounced before onClick runs. showStyledText fills the text, packs the
 * shell, places it near the anchor and then calls repositionToFit, which shrinks the shell if it
 * fits neither above nor below. close disposes the shell and then runs onClose.
 */
package app.utils.gui;

import com.google.common.base.Strings;

import java.util.Date;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.PathTextField;
import t3.utils.widgets.SwtUtils;

public class HoverPopup {
    private String title;
    /**
     * Holds the point the popup is placed around. It is copied before the horizontal offset is
     * applied, and moveTo replaces it.
     */
    private Point anchor = new Point(0, 0);
    Shell shell;
    PathTextField styledText;
    Link refreshLink;
    private Runnable onClick;
    private Runnable onClose;
    private long lastClickTime = 0;
    private MouseTrackAdapter hoverListener = null;
    private static final long CLICK_DEBOUNCE_MS = 500;

    /**
     * The offset changes the caller's Point object, so the caller's x grows by the scaled 10
     * pixels.
     */
    public HoverPopup(Point location, Shell parentShell, Control parentControl, Runnable onClickAction, Runnable onCloseAction, boolean showRefreshLink, boolean addHoverListener, String headerTitle) {
        this.anchor.x = location.x;
        this.anchor.y = location.y;
        this.onClick = onClickAction;
        this.onClose = onCloseAction;
        this.title = Strings.nullToEmpty(headerTitle);

        // Offset the popup horizontally from the given location
        location.x += SwtUtils.scale(10);

        this.shell = PopupShells.createPopupAtWithFlags(parentShell, "", 150, 50, false, location, false, 512);

        // Close the popup when the mouse leaves the shell (only when hover is being tracked)
        if (addHoverListener) {
            // A PopupExitListener is put on both the shell and the text, because moving from one
            // to the other fires an exit on the first.
            shell.addMouseTrackListener(new PopupExitListener(this, parentControl));
        }

        // Find the inner styled text widget in the created shell
        styledText = PopupShells.findPopup(shell);
        // add some whitespace between lines
        styledText.setLineSpacing(3);
        styledText.setDragDetect(false);
        styledText.setDoubleClickEnabled(false);
        styledText.addMouseListener(new HoverClickListener(this));
        // Mouse exit tracking on the styled text (only when hover is being tracked)
        if (addHoverListener) {
            hoverListener = new PopupExitListener(this, parentControl);
            styledText.addMouseTrackListener(hoverListener);
        }

        // Add refresh link if requested
        if (showRefreshLink) {
            refreshLink = new Link(shell, SWT.RIGHT);
            refreshLink.setText("<a>Refresh</a>");
            refreshLink.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            refreshLink.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).span(1, 1).grab(false, false).build());

            refreshLink.addSelectionListener(new SelectionListenerAdapter(this));

            refreshLink.addMouseListener(new RefreshMouseListener(this));
            refreshLink.addFocusListener(new RefreshFocusListener(this));
        }
    }

    /**
     * Example: the client area has y=0 and height 1000, and the popup has y=700 and height 800.
     * spaceBelow is 1000-10-700=290 and spaceAbove is 1000-290=710. Both are at most 800, so the
     * popup is resized to 710 and moved to y=10. With a height of 400, spaceAbove is over 400, so
     * nothing changes.
     */
    public void repositionToFit() {
        Rectangle monitorBounds = shell.getMonitor().getClientArea();
        Rectangle popupBounds = shell.getBounds();

        int screenBottom = monitorBounds.height + monitorBounds.y;
        int vertMargin = 10;
        int spaceBelow = screenBottom - vertMargin - popupBounds.y;
        int spaceAbove = monitorBounds.height - spaceBelow;
        if ((spaceBelow <= popupBounds.height) && (spaceAbove <= popupBounds.height)) {
            // the popup fits neither below nor above, so shrink it to the available space
            int targetHeight = spaceBelow;
            Point targetLocation = new Point(popupBounds.x, popupBounds.y);

            // position it to the side with more space
            if (spaceAbove > spaceBelow) {
                targetHeight = spaceAbove;

                targetLocation.y = monitorBounds.y + vertMargin;
            }

            // After a shrink, only the shell listener still closes the popup on mouse exit; the
            // text's exit listener is removed.
            if (hoverListener != null) {
                styledText.removeMouseTrackListener(hoverListener);
            }
            shell.setSize(popupBounds.width, targetHeight);
            // When the refresh link exists, 30 pixels of the target height are left for the link
            // row.
            styledText.setLayoutData(
                    GridDataBuilder.create().align(SWT.LEFT, SWT.FILL)
                            .hint(SWT.DEFAULT, targetHeight - (refreshLink != null ? 30 : 0))
                            .span(1, 1)
                            .grab(true, false)
                            .build());

            moveTo(targetLocation);
            shell.layout(true, true);
            shell.redraw();
        }
    }

    public void setFont(Font font) {
        if (styledText != null && !styledText.isDisposed()) {
            styledText.setFont(font);
        }
    }

    public void showStyledText(StyledString styledString) {
        if (SwtUtils.isNullOrDisposed(styledText)) return;

        // Build combined styled string with styled title
        StyledString combined = new StyledString(title, new TitleStyler(this));
        // The newline is added only when there is a title, so an untitled popup does not start
        // with an empty line.
        if (!title.isEmpty()) {
            combined.append("\n");
        }
        combined.append(styledString);
        styledText.setStyledString(combined);
        shell.layout(true, true);
        // On Linux, pack once more after the pending events have been processed
        if (app.utils.Platform.isLinux()) {
            // On Linux the shell is packed once more after pending events. The check guards
            // against the popup being disposed before the packing runs.
            shell.getDisplay().asyncExec(() -> { if (!shell.isDisposed()) shell.pack(); });
        }
        shell.pack();
        PopupShells.placeOnScreen(shell, anchor, SwtUtils.scale(10), SwtUtils.scale(10));
        repositionToFit();
    }

    public void setText(String text) {
        StyledString styledString = new StyledString(text);
        showStyledText(styledString);
    }

    public void setVisible(boolean visible) {
        shell.setVisible(visible);
    }

    public boolean isVisible() {
        return shell.isVisible();
    }

    public void dispose() {
        if (!SwtUtils.isNullOrDisposed(shell)) {
            shell.dispose();
        }
    }

    public boolean isDisposed() {
        return SwtUtils.isNullOrDisposed(shell);
    }

    /**
     * Only the shell and the styled text count; a cursor over the refresh link gives false.
     */
    public boolean isMouseOver() {
        Display display = Display.getCurrent();
        Control cursorControl = display.getCursorControl();
        return cursorControl == shell || cursorControl == styledText;
    }

    /**
     * onClose runs even if the shell was already disposed.
     */
    public void close() {
        dispose();
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * Example: lastClickTime starts at 0, so the first click fires. A click 300 ms later is
     * ignored, and one 600 ms after the first fires. Ignored clicks do not reset the timer.
     */
    final void fireClick() {
        Date now = new Date();
        if (now.getTime() - lastClickTime > CLICK_DEBOUNCE_MS) {
            lastClickTime = now.getTime();
            if (onClick != null) {
                onClick.run();
            }
        }
    }

    /**
     * Also updates the anchor, so a later showStyledText places the popup around the new location.
     */
    public void moveTo(Point location) {
        anchor = location;
        shell.setLocation(location);
    }

    public Point getSize() {
        return shell.getSize();
    }
}
