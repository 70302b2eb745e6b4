/*
 * Builds small untrimmed tool shells used as popups and positions them beside an anchor point.
 * createPopup sets up the shell, its mouse-driven hiding, an optional focus listener and, on dark
 * Windows themes, a painted border. createTextPopup fills such a shell with a read-only styled
 * text field, while createLinkPopup repeats the same shell setup with a Link whose links open in
 * the browser. The public create*For and create*At methods build a popup at the anchor and then
 * call placeOnScreen, which tries four positions around the anchor on the anchor's monitor.
 */
package app.utils.gui;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PathTextField;
import t3.utils.widgets.SwtUtils;

public class PopupShells {
    public static final int PADDING = 16;

    /**
     * Resolved when the class loads through Display.getCurrent(), which is null off the UI thread,
     * so the class should first be touched on the UI thread.
     */
    private static final Color borderColor = Theme.getColor("smooth-border", //$NON-NLS-1$
            Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    // Creates a popup shell at the given position and size; a mouse listener is always attached, a focus listener only when focusable
    public static Shell createPopup(Shell shell, int x, int y, int width, int height, boolean focusable) {
        Shell popup = new Shell(shell, SWT.TOOL | SWT.NO_TRIM);
        popup.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        popup.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        popup.setLayout(GridLayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).create());
        // Width and height are given unscaled and converted through SwtUtils scaling here.
        popup.setSize(t3.utils.widgets.SwtUtils.scaleX(width), t3.utils.widgets.SwtUtils.scaleY(height));
        popup.addMouseListener(new ShellHider(popup, shell));

        if(Platform.isWindows() && ThemeSettings.INSTANCE.isDark()) {
            // Add a border on dark theme for the windows build
            popup.addPaintListener(e -> {
                GC gc = e.gc;
                gc.setLineWidth(2);
                gc.setForeground(borderColor);
                Rectangle rect = popup.getBounds();
                // Draws the outline in shell coordinates from 0,0 using the shell's own width and
                // height.
                gc.drawRectangle(0, 0, rect.width, rect.height);
            });
        }

        if (focusable) {
            popup.addFocusListener(new PopupFocusCloser(popup, shell));
        }
        popup.setLocation(x, y);
        return popup;
    }

    // Popup showing read-only styled text
    private static Shell createTextPopup(Shell shell, int x, int y, int width, int height, boolean ensureMinWidth, StyledString content, boolean focusable, int flags) {
        // The requested size is provisional: pack(true) below resizes the shell to fit its
        // content.
        Shell popup = PopupShells.createPopup(shell, x, y, width, height, focusable);

        PathTextField styledText = new PathTextField(popup, flags);
        styledText.setAlwaysShowScrollBars(false);
        styledText.setEditable(false);
        // Removing the caret, together with setEditable(false), leaves the text selectable but
        // with no blinking insertion point.
        styledText.setCaret(null);
        styledText.setStyledString(content);
        styledText.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        styledText.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        // With ensureMinWidth the unscaled width becomes the width hint; otherwise the text takes
        // its natural width.
        styledText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.FILL).hint(
                ensureMinWidth ? width : SWT.DEFAULT, SWT.DEFAULT).span(1, 1).grab(true, false).create());
        styledText.addMouseListener(new ShellHider(popup, shell));

        if (focusable) {
            styledText.addFocusListener(new PopupFocusCloser(popup, shell));
        }
        popup.pack(true);
        return popup;
    }

    // Popup showing a link
    private static Shell createLinkPopup(Shell shell, int x, int y, int width, int height, boolean ensureMinWidth, StyledString content, boolean focusable, int flags) {
        // Repeats createPopup's shell setup inline rather than calling it.
        Shell popup = new Shell(shell, SWT.TOOL | SWT.NO_TRIM);
        popup.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        popup.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        popup.setLayout(GridLayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).create());
        popup.setSize(t3.utils.widgets.SwtUtils.scaleX(width), t3.utils.widgets.SwtUtils.scaleY(height));
        popup.addMouseListener(new ShellHider(popup, shell));

        if(Platform.isWindows() && ThemeSettings.INSTANCE.isDark()) {
            // Add a border on dark theme for the windows build
            popup.addPaintListener(e -> {
                GC gc = e.gc;
                gc.setLineWidth(2);
                gc.setForeground(borderColor);
                Rectangle rect = popup.getBounds();
                gc.drawRectangle(0, 0, rect.width, rect.height);
            });
        }
        if (focusable) {
            popup.addFocusListener(new PopupFocusCloser(popup, shell));
        }
        popup.setLocation(x, y);

        Link link = new Link(popup, flags);
        link.setText(content.getString());
        link.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        link.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        link.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.FILL).hint(
                ensureMinWidth ? width : SWT.DEFAULT, SWT.DEFAULT).span(1, 1).grab(true, false).create());
        // Makes links in the Link text open in the browser.
        t3.utils.widgets.SwtUtils.openLinksInBrowser(link);
        link.addMouseListener(new ShellHider(popup, shell));
        if (focusable) {
            link.addFocusListener(new PopupFocusCloser(popup, shell));
        }
        popup.pack(true);
        return popup;
    }

    /**
     * Tries, in order, right-below, left-below, right-above and left-above placements, and uses
     * the first whose checked corner lies on the anchor's monitor. If the anchor is on no monitor,
     * or no candidate fits, the shell keeps its current location.
     */
    public static void placeOnScreen(Shell shell, Point anchorPoint, int verticalOffset, int horizontalOffset) {
        Monitor screenContainer = null;
        Monitor[] monitors = shell.getDisplay().getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            if (monitors[i].getBounds().contains(anchorPoint)) {
                screenContainer = monitors[i];
                break;
            }
        }
        if (null == screenContainer) {
            return;
        }
        // Both offsets are scaled with scaleX.
        verticalOffset = t3.utils.widgets.SwtUtils.scaleX(verticalOffset);
        horizontalOffset = t3.utils.widgets.SwtUtils.scaleX(horizontalOffset);

        int popupWidth = shell.getBounds().width;
        int popupHeight = shell.getBounds().height;

        // Determine if opening the popup to the bottom-right would flow off the screen
        Point bottomRightCoordinate = new Point(anchorPoint.x + horizontalOffset, anchorPoint.y);
        Point topLeftRelativeCoordinate = new Point(bottomRightCoordinate.x + popupWidth, bottomRightCoordinate.y + popupHeight);
        if (screenContainer.getBounds().contains(topLeftRelativeCoordinate)) {
            shell.setLocation(bottomRightCoordinate);
            return;
        }

        // Determine if opening the popup to the bottom-left would flow off the screen
        Point topRightCoordinate = new Point(anchorPoint.x - verticalOffset, anchorPoint.y + popupHeight);
        Point topLeftCoordinate = new Point(topRightCoordinate.x - popupWidth, topRightCoordinate.y - popupHeight);
        if (screenContainer.getBounds().contains(new Point(topLeftCoordinate.x, topRightCoordinate.y))) {
            shell.setLocation(topLeftCoordinate);
            return;
        }

        // Determine if opening the popup to the top-right would flow off the screen
        Point bottomRightRelativeCoordinate = new Point(anchorPoint.x + horizontalOffset, anchorPoint.y - popupHeight);
        Point topLeftCoordinateB = new Point(bottomRightRelativeCoordinate.x + popupWidth, bottomRightRelativeCoordinate.y);
        if (screenContainer.getBounds().contains(topLeftCoordinateB)) {
            shell.setLocation(bottomRightRelativeCoordinate);
            return;
        }

        // Determine if opening the popup to the top-left would flow off the screen
        Point topLeftRelativeResult = new Point(anchorPoint.x - popupWidth - verticalOffset, anchorPoint.y - popupHeight);
        if (screenContainer.getBounds().contains(topLeftRelativeResult)) {
            shell.setLocation(topLeftRelativeResult);
        }
    }

    /**
     * Converts the anchor's position to display coordinates via its parent and offsets the popup
     * by the anchor's width, so it opens beside the anchor. The popup is focusable and
     * word-wrapped.
     */
    public static Shell createPopupFor(Shell shell, String bodyContent, int popupWidth, int popupHeight, Control anchor) {
        Rectangle bounds = anchor.getBounds();
        Point displayAnchorLocation = anchor.getParent().toDisplay(anchor.getLocation());
        Shell result = PopupShells.createTextPopup(shell, displayAnchorLocation.x, displayAnchorLocation.y, popupWidth, popupHeight, true, new StyledString(bodyContent), true, SWT.WRAP);
        placeOnScreen(result, displayAnchorLocation, 0, bounds.width);
        return result;
    }

    /**
     * Same as createPopupFor, but the content is shown in a Link.
     */
    public static Shell createLinkPopupFor(Shell shell, String bodyContent, int popupWidth, int popupHeight, Control anchor) {
        Rectangle bounds = anchor.getBounds();
        Point displayAnchorLocation = anchor.getParent().toDisplay(anchor.getLocation());
        Shell result = PopupShells.createLinkPopup(shell, displayAnchorLocation.x, displayAnchorLocation.y, popupWidth, popupHeight, true, new StyledString(bodyContent), true, SWT.WRAP);
        placeOnScreen(result, displayAnchorLocation, 0, bounds.width);
        return result;
    }

    public static Shell createPopupAt(Shell shell, String bodyContent, int popupWidth, int popupHeight, boolean ensureMinWidth, Point anchor, boolean focusable) {
        return createStyledPopupAt(shell, new StyledString(bodyContent), popupWidth, popupHeight, ensureMinWidth, anchor, focusable, SWT.NONE);
    }

    public static Shell createPopupAtWithFlags(Shell shell, String bodyContent, int popupWidth, int popupHeight, boolean ensureMinWidth, Point anchor, boolean focusable, int flags) {
        return createStyledPopupAt(shell, new StyledString(bodyContent), popupWidth, popupHeight, ensureMinWidth, anchor, focusable, flags);
    }

    /**
     * Uses zero offsets, so the popup opens at the anchor point itself when it fits.
     */
    public static Shell createStyledPopupAt(Shell shell, StyledString bodyContent, int popupWidth, int popupHeight, boolean ensureMinWidth, Point anchor, boolean focusable, int flags) {
        Shell result = PopupShells.createTextPopup(shell, anchor.x, anchor.y, popupWidth, popupHeight, ensureMinWidth, bodyContent, focusable, flags);
        placeOnScreen(result, anchor, 0, 0);
        return result;
    }

    /**
     * Returns the first direct PathTextField child, or null when the shell is disposed or has
     * none.
     */
    public static PathTextField findPopup(Shell shell) {
        if(t3.utils.widgets.SwtUtils.isDisposed(shell)) return null;
        else for (Control control : shell.getChildren()) {
            if (control instanceof PathTextField) {
                return (PathTextField) control;
            }
        }
        return null;
    }

    /**
     * Lays out an indented two-column list: a "1."-style number label and a wrapping Link per
     * value, numbered from 1. Values must be Strings.
     */
    public static void buildNumberedList(Composite parent, List values) {
        Composite outlinedContainer = new Composite(parent, SWT.NONE);
        outlinedContainer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(20, 0).create());
        outlinedContainer.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        for(int rowIndex = 0; rowIndex < values.size(); rowIndex++) {
            String rowValue = (String) values.get(rowIndex);
            int rowNumber = rowIndex+1;
            Label label = new Label(outlinedContainer, SWT.WRAP);
            label.setText(rowNumber + ".");
            label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

            Link link = new Link(outlinedContainer, SWT.WRAP);
            link.setText(rowValue);
            link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
            SwtUtils.addLinkHandler(link);
        }
    }

    /**
     * A grid with no spacing and no margins on any side.
     */
    public static GridLayout createZeroMarginLayout(int columnCount) {
        return GridLayoutBuilder.swtDefaults().numColumns(columnCount).equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 0).create();
    }
}
