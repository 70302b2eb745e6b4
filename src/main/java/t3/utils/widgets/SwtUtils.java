package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import t3.utils.gui.images.IconName;
import t3.utils.preferences.AppPreferences;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Static SWT helpers: null-safe disposal checks, running code on the UI thread, DPI scaling,
 * separators, spacers, help icons and small styling helpers. The several names for one helper
 * are the names that the screens call.
 */
public final class SwtUtils {

    /** Widget data key under which {@link #setMarker} keeps a table's marker. */
    private static final String MARKER_KEY = "t3.tabMarker";

    /** The DPI that SWT sizes are written for. */
    private static final double BASE_DPI = 96.0;

    private static volatile Point screenDpi;

    private SwtUtils() {
    }

    // ---- disposal checks ----------------------------------------------------------------------

    /** True when the widget is null or disposed. */
    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    public static boolean isNullOrDisposed(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isDisposedOrNull(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isUnavailable(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isUnusable(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isDisposedWidget(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isWidgetDisposed(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isTabDisposed(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isShellDisposed(Widget widget) {
        return isDisposed(widget);
    }

    /** True when the widget is there and not disposed. */
    public static boolean isAlive(Widget widget) {
        return !isDisposed(widget);
    }

    public static boolean isUsable(Widget widget) {
        return isAlive(widget);
    }

    public static boolean isNotDisposed(Widget widget) {
        return isAlive(widget);
    }

    public static boolean isPresent(Widget widget) {
        return isAlive(widget);
    }

    public static boolean isItemPresent(Widget widget) {
        return isAlive(widget);
    }

    public static boolean m(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /** True when any of the widgets is null or disposed. */
    public static boolean anyDisposed(Widget... widgets) {
        for (Widget widget : widgets) {
            if (isDisposed(widget)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyNullOrDisposed(Widget... widgets) {
        return anyDisposed(widgets);
    }

    public static boolean isAnyDisposed(Widget... widgets) {
        return anyDisposed(widgets);
    }

    public static boolean anyNullOrDisposed(Widget... widgets) {
        return anyDisposed(widgets);
    }

    /** True when the composite is disposed or has no children. */
    public static boolean isEmpty(Composite composite) {
        return isDisposed(composite) || composite.getChildren().length == 0;
    }

    /** True while the control is alive, shown and visible up to its shell. */
    public static boolean isShowing(Control control) {
        return isAlive(control) && control.isVisible();
    }

    public static boolean isHidden(Control control) {
        return !isShowing(control);
    }

    /** True when the control is alive and has the keyboard focus. */
    public static boolean isFocused(Control control) {
        return isAlive(control) && control.isFocusControl();
    }

    public static boolean hasFocus(Control control) {
        return isFocused(control);
    }

    /** True when the shell is the active shell of its display. */
    public static boolean isActive(Shell shell) {
        return isAlive(shell) && shell.getDisplay().getActiveShell() == shell;
    }

    /** True when the shell is alive and visible. */
    public static boolean isShellReady(Shell shell) {
        return isAlive(shell) && shell.isVisible();
    }

    public static boolean checkShell(Shell shell) {
        return isShellReady(shell);
    }

    /**
     * True when another shell of the same display is open as a modal dialog over this one. The
     * modal dialog in use, the one with no modal dialog open over it, does not count: it may ask
     * for a message over its parent.
     */
    public static boolean isModalOpen(Shell shell) {
        if (isDisposed(shell)) {
            return false;
        }
        for (Shell child : shell.getShells()) {
            if (isOpenModal(child)) {
                for (Shell over : child.getShells()) {
                    if (isOpenModal(over)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isOpenModal(Shell shell) {
        return shell.isVisible() && (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0;
    }

    /** A minimize is refused while a modal dialog is open over the shell. */
    public static boolean isMinimizeBlocked(Shell shell) {
        return isModalOpen(shell);
    }

    /** Full screen can't be toggled while a modal dialog is open over the shell. */
    public static boolean isFullScreenLocked(Shell shell) {
        return isModalOpen(shell);
    }

    /** A shell that is not resizable has no size worth remembering. */
    public static boolean isNotPersistable(Shell shell) {
        return isDisposed(shell) || (shell.getStyle() & SWT.RESIZE) == 0;
    }

    /** True when the mouse pointer is over the shell. */
    public static boolean isCursorOver(Shell shell) {
        return isAlive(shell) && shell.getBounds().contains(shell.getDisplay().getCursorLocation());
    }

    /** True when the control has been given a size by its layout. */
    public static boolean isLaidOut(Control control) {
        return isAlive(control) && control.getSize().x > 0;
    }

    /** A busy control shows the wait cursor, or is gone. */
    public static boolean isBusy(Control control) {
        return isDisposed(control) || control.getCursor() == control.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
    }

    /** A control is locked while it is disposed or disabled. */
    public static boolean isLocked(Control control) {
        return isDisposed(control) || !control.getEnabled();
    }

    /** True when the text field is disposed or holds only white space. */
    public static boolean isBlank(Text text) {
        return isDisposed(text) || text.getText().trim().isEmpty();
    }

    // ---- running on the UI thread -------------------------------------------------------------

    /** The display of the UI thread. */
    public static Display getDisplay() {
        return Display.getDefault();
    }

    private static boolean onUiThread(Display display) {
        return display.getThread() == Thread.currentThread();
    }

    /** Runs the code later on the UI thread. */
    public static void asyncExec(Runnable runnable) {
        asyncExec(getDisplay(), runnable);
    }

    /** Runs the code later on the display's thread, unless the display is gone. */
    public static void asyncExec(Display display, Runnable runnable) {
        if (display != null && !display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    /** Runs the code later on the UI thread, if the widget is still alive by then. */
    public static void asyncExec(Widget widget, Runnable runnable) {
        if (isDisposed(widget)) {
            return;
        }
        widget.getDisplay().asyncExec(() -> {
            if (!widget.isDisposed()) {
                runnable.run();
            }
        });
    }

    public static void asyncExecOn(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void executeAsync(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void execute(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void runLaterIfAlive(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void runWhenReady(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void runOnTree(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void runLater(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void runAsync(Widget widget, Runnable runnable) {
        asyncExec(widget, runnable);
    }

    public static void runAsync(Display display, Runnable runnable) {
        asyncExec(display, runnable);
    }

    public static void j(Display display, Runnable runnable) {
        asyncExec(display, runnable);
    }

    public static void runAsync(Runnable runnable) {
        asyncExec(runnable);
    }

    public static void runLater(Runnable runnable) {
        asyncExec(runnable);
    }

    public static void runOnUiLater(Runnable runnable) {
        asyncExec(runnable);
    }

    public static void runWhenReady(Runnable runnable) {
        asyncExec(runnable);
    }

    /** Runs the code later on the UI thread while the viewer's control is alive. */
    public static void runOnViewer(Viewer viewer, Runnable runnable) {
        if (viewer != null) {
            asyncExec(viewer.getControl(), runnable);
        }
    }

    /** Runs the code on the UI thread (now when already on it) while the viewer's control is alive. */
    public static void runIfAlive(Viewer viewer, Runnable runnable) {
        if (viewer != null) {
            runOnUiThread(viewer.getControl(), runnable);
        }
    }

    /** Runs the code on the UI thread (now when already on it) while the widget is alive. */
    public static void runIfAlive(Widget widget, Runnable runnable) {
        runOnUiThread(widget, runnable);
    }

    /**
     * Runs the code on the UI thread (now when already on it) unless the flag, just cleared by the
     * caller, is set again meanwhile: the newer request then runs it.
     */
    public static void runIfAlive(AtomicBoolean pending, Runnable runnable) {
        runOnUiThread(() -> {
            if (!pending.get()) {
                runnable.run();
            }
        });
    }

    public static void runIfAlive(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Runs the code now when on the UI thread, else later on it. */
    public static void runOnUiThread(Runnable runnable) {
        Display display = getDisplay();
        if (onUiThread(display)) {
            runnable.run();
        } else {
            asyncExec(display, runnable);
        }
    }

    /** Runs the code on the UI thread (now when already on it) while the widget is alive. */
    public static void runOnUiThread(Widget widget, Runnable runnable) {
        if (isDisposed(widget)) {
            return;
        }
        if (onUiThread(widget.getDisplay())) {
            runnable.run();
        } else {
            asyncExec(widget, runnable);
        }
    }

    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUi(Widget widget, Runnable runnable) {
        runOnUiThread(widget, runnable);
    }

    public static void runInUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Runs the supplier on the UI thread; its result is not needed by the callers. */
    public static void runInUi(Supplier<Object> supplier) {
        runOnUiThread(supplier::get);
    }

    public static void runInUi(Widget widget, Runnable runnable) {
        runOnUiThread(widget, runnable);
    }

    public static void runInUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runInUiThread(Widget widget, Runnable runnable) {
        runOnUiThread(widget, runnable);
    }

    public static void runOnDisplay(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Runs the code on the UI thread and waits for it. */
    public static void runSync(Runnable runnable) {
        syncExec(getDisplay(), runnable);
    }

    public static void syncExec(Display display, Runnable runnable) {
        if (display != null && !display.isDisposed()) {
            display.syncExec(runnable);
        }
    }

    /** Runs the code on the UI thread and waits for it, if the widget is alive. */
    public static void syncExec(Widget widget, Runnable runnable) {
        if (isDisposed(widget)) {
            return;
        }
        widget.getDisplay().syncExec(() -> {
            if (!widget.isDisposed()) {
                runnable.run();
            }
        });
    }

    /** Runs the code now if the widget is alive. */
    public static void runIfNotDisposed(Widget widget, Runnable runnable) {
        if (isAlive(widget)) {
            runnable.run();
        }
    }

    public static void runIfAvailable(Widget widget, Runnable runnable) {
        runIfNotDisposed(widget, runnable);
    }

    /** Runs the code and logs what it throws instead of passing it on. */
    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            Logger.error(e, "UI task failed");
        }
    }

    /** Runs the code, unless the display is gone, and logs what it throws. */
    public static void runSafely(Display display, Runnable runnable) {
        if (display != null && !display.isDisposed()) {
            runSafely(runnable);
        }
    }

    /** Runs the code holding the lock. */
    public static void runLocked(Object lock, Runnable runnable) {
        synchronized (lock) {
            runnable.run();
        }
    }

    /** Runs the code with the composite's drawing switched off, and switches it on again. */
    public static void runWithoutRedraw(Control control, Runnable runnable) {
        if (isDisposed(control)) {
            return;
        }
        control.setRedraw(false);
        try {
            runnable.run();
        } finally {
            if (!control.isDisposed()) {
                control.setRedraw(true);
            }
        }
    }

    /** Shows the busy cursor while the code runs. */
    public static void showBusyWhile(Display display, Runnable runnable) {
        BusyIndicator.showWhile(display, runnable);
    }

    /** Runs the code each time the control is resized. */
    public static void runWhenResized(Control control, Runnable runnable) {
        control.addListener(SWT.Resize, event -> runnable.run());
    }

    public static void bindSizeListener(Control control, Runnable runnable) {
        runWhenResized(control, runnable);
    }

    /** Completes the future on the UI thread, where its followers update widgets. */
    public static <T> void complete(CompletableFuture<T> future, T value) {
        asyncExec(() -> future.complete(value));
    }

    /** Fails the future on the UI thread. */
    public static void fail(CompletableFuture<?> future, Throwable error) {
        asyncExec(() -> future.completeExceptionally(error));
    }

    // ---- DPI scaling --------------------------------------------------------------------------

    /** The screen's DPI, read once on the UI thread (static fields of screens are scaled off it too). */
    private static Point screenDpi() {
        Point dpi = screenDpi;
        if (dpi == null) {
            Display display = getDisplay();
            if (onUiThread(display)) {
                dpi = display.getDPI();
            } else {
                Point[] read = new Point[1];
                display.syncExec(() -> read[0] = display.getDPI());
                dpi = read[0];
            }
            screenDpi = dpi;
        }
        return dpi;
    }

    /** Horizontal scale factor of the screen against 96 DPI. */
    public static double getScaleX() {
        return screenDpi().x / BASE_DPI;
    }

    /** Vertical scale factor of the screen against 96 DPI. */
    public static double getScaleY() {
        return screenDpi().y / BASE_DPI;
    }

    public static double getScaleFactor() {
        return getScaleX();
    }

    public static double getZoomFactor() {
        return getScaleY();
    }

    public static double getCurrentHorizontalePixel() {
        return getScaleX();
    }

    public static double getCurrentVerticalePixel() {
        return getScaleY();
    }

    /** True when the scale factor is fractional, so that scaled pixel sums round off. */
    public static boolean needsRounding() {
        double scale = getScaleX();
        return scale != Math.floor(scale);
    }

    /** A size in pixels at 96 DPI, scaled to the screen horizontally. */
    public static int scaleX(int pixels) {
        return (int) Math.round(pixels * getScaleX());
    }

    /** A size in pixels at 96 DPI, scaled to the screen vertically. */
    public static int scaleY(int pixels) {
        return (int) Math.round(pixels * getScaleY());
    }

    /** A size in screen pixels, back to pixels at 96 DPI vertically. */
    public static int unscaleY(int pixels) {
        return (int) Math.round(pixels / getScaleY());
    }

    public static int scale(int pixels) {
        return scaleX(pixels);
    }

    public static int scaled(int pixels) {
        return scaleX(pixels);
    }

    public static int scaleInt(int pixels) {
        return scaleX(pixels);
    }

    public static int scaleSize(int pixels) {
        return scaleX(pixels);
    }

    public static int scaleInset(int pixels) {
        return scaleX(pixels);
    }

    public static int scalePadding(int pixels) {
        return scaleX(pixels);
    }

    public static int scaleDpi(int pixels) {
        return scaleX(pixels);
    }

    public static int scaleDpiOffset(int pixels) {
        return scaleX(pixels);
    }

    public static int dpiScale(int pixels) {
        return scaleX(pixels);
    }

    public static int toDpi(int pixels) {
        return scaleY(pixels);
    }

    public static int scaleWidth(int pixels) {
        return scaleX(pixels);
    }

    public static int toPixelsX(int pixels) {
        return scaleX(pixels);
    }

    public static int scaleHeight(int pixels) {
        return scaleY(pixels);
    }

    public static int scaleVertical(int pixels) {
        return scaleY(pixels);
    }

    public static int toPixelsY(int pixels) {
        return scaleY(pixels);
    }

    /** Height in pixels of the given number of text lines in the default font. */
    public static int heightFor(int lines) {
        GC gc = new GC(getDisplay());
        try {
            return lines * gc.getFontMetrics().getHeight();
        } finally {
            gc.dispose();
        }
    }

    /** Height of one line of the control's text. */
    public static int getLineHeight(Control control) {
        if (control instanceof StyledText) {
            return ((StyledText) control).getLineHeight();
        }
        if (control instanceof Text) {
            return ((Text) control).getLineHeight();
        }
        GC gc = new GC(control);
        try {
            return gc.getFontMetrics().getHeight();
        } finally {
            gc.dispose();
        }
    }

    // ---- shells and monitors ------------------------------------------------------------------

    /** Brings the shell to the front and gives it the focus. */
    public static void activate(Shell shell) {
        if (isAlive(shell)) {
            if (shell.getMinimized()) {
                shell.setMinimized(false);
            }
            shell.forceActive();
            shell.setActive();
        }
    }

    public static void activateShell(Shell shell) {
        activate(shell);
    }

    /** Brings the control's shell to the front. */
    public static void bringToFront(Control control) {
        if (isAlive(control)) {
            activate(control.getShell());
        }
    }

    /** The monitor that holds most of the shell. */
    public static Monitor getClosestMonitor(Shell shell) {
        Rectangle bounds = shell.getBounds();
        Monitor best = shell.getDisplay().getPrimaryMonitor();
        int bestArea = -1;
        for (Monitor monitor : shell.getDisplay().getMonitors()) {
            Rectangle overlap = monitor.getBounds().intersection(bounds);
            int area = overlap.width * overlap.height;
            if (area > bestArea) {
                bestArea = area;
                best = monitor;
            }
        }
        return best;
    }

    public static Monitor getMonitorOf(Shell shell) {
        return getClosestMonitor(shell);
    }

    /** True when the shell lies wholly on the monitor. */
    public static boolean isWithinMonitor(Shell shell, Monitor monitor) {
        Rectangle area = monitor.getClientArea();
        Rectangle bounds = shell.getBounds();
        return area.contains(bounds.x, bounds.y) && area.contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
    }

    /** Centres the shell on its monitor. */
    public static void centerOnScreen(Shell shell) {
        Rectangle area = getClosestMonitor(shell).getClientArea();
        Point size = shell.getSize();
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }

    /** Centres the shell over the parent shell, or on the screen without one. */
    public static void centerOn(Shell parent, Shell shell) {
        if (isDisposed(parent)) {
            centerOnScreen(shell);
            return;
        }
        Rectangle outer = parent.getBounds();
        Point size = shell.getSize();
        shell.setLocation(outer.x + (outer.width - size.x) / 2, outer.y + (outer.height - size.y) / 2);
    }

    public static void positionOnParent(Shell parent, Shell shell) {
        centerOn(parent, shell);
    }

    /** A key for the screen set-up the shell is on, so that sizes are kept per monitor layout. */
    public static String getScreenKey(Shell shell) {
        Rectangle bounds = getClosestMonitor(shell).getBounds();
        return bounds.width + "x" + bounds.height;
    }

    public static String shellKeySuffix(Shell shell) {
        return "_" + getScreenKey(shell);
    }

    // ---- separators, spacers and fillers -------------------------------------------------------

    private static int columnsOf(Composite composite) {
        Layout layout = composite.getLayout();
        return layout instanceof GridLayout ? ((GridLayout) layout).numColumns : 1;
    }

    /** A horizontal line across all columns of the composite's grid. */
    public static Label addSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .span(columnsOf(parent), 1).build());
        return separator;
    }

    /** A horizontal line spanning {@code span} cells, indented by {@code indent}. */
    public static Label addSeparator(Composite parent, Point span, Point indent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .span(span.x, span.y).indent(indent.x, indent.y).build());
        return separator;
    }

    public static Label addSeparatorLine(Composite parent) {
        return addSeparator(parent);
    }

    public static Label addSeparatorLine(Composite parent, Point span) {
        return addSeparator(parent, span, new Point(0, 0));
    }

    public static Label addHorizontalSeparator(Composite parent) {
        return addSeparator(parent);
    }

    public static Label createSeparator(Composite parent) {
        return addSeparator(parent);
    }

    public static Label createSeparator(Composite parent, GridData data) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(data);
        return separator;
    }

    /** A vertical line in the composite's grid. */
    public static Label addVerticalSeparator(Composite parent) {
        return addVerticalSeparator(parent, GridDataBuilder.create().align(SWT.CENTER, SWT.FILL).grab(false, true).build());
    }

    public static Label addVerticalSeparator(Composite parent, GridData data) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        separator.setLayoutData(data);
        return separator;
    }

    /** Starts a new row: an empty cell filling the rest of the composite's columns. */
    public static Label newLine(Composite parent) {
        Label filler = new Label(parent, SWT.NONE);
        filler.setLayoutData(GridDataBuilder.create().span(columnsOf(parent), 1).hint(0, 0).build());
        return filler;
    }

    /** A separator item on the tool bar. */
    public static ToolItem addSeparator(ToolBar toolBar) {
        return new ToolItem(toolBar, SWT.SEPARATOR);
    }

    /** A separator item of the given width on the tool bar. */
    public static ToolItem addSeparator(ToolBar toolBar, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        item.setWidth(width);
        return item;
    }

    /** A separator item of the given width; {@code scaled} tells whether to scale it to the DPI. */
    public static ToolItem addSeparator(ToolBar toolBar, int width, boolean scaled) {
        return addSeparator(toolBar, scaled ? scaleX(width) : width);
    }

    public static ToolItem createSeparator(ToolBar toolBar, int width) {
        return addSeparator(toolBar, width);
    }

    public static ToolItem addSpacer(ToolBar toolBar) {
        return addSeparator(toolBar);
    }

    public static ToolItem addSpacer(ToolBar toolBar, int width) {
        return addSeparator(toolBar, width);
    }

    public static ToolItem addSpacer(ToolBar toolBar, int width, boolean scaled) {
        return addSeparator(toolBar, width, scaled);
    }

    public static ToolItem createSpacer(ToolBar toolBar, int width, boolean scaled) {
        return addSeparator(toolBar, width, scaled);
    }

    public static ToolItem addGap(ToolBar toolBar, int width) {
        return addSeparator(toolBar, width);
    }

    /** Puts a separator of the given width before every item from {@code start} on; returns all items. */
    public static List<ToolItem> insertSeparators(ToolBar toolBar, int start) {
        List<ToolItem> items = new ArrayList<>();
        ToolItem[] existing = toolBar.getItems();
        for (int i = existing.length - 1; i >= start && i > 0; i--) {
            ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR, i);
            items.add(0, separator);
        }
        for (ToolItem item : toolBar.getItems()) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /** An empty cell in the composite's grid. */
    public static Label addSpacer(Composite parent) {
        return new Label(parent, SWT.NONE);
    }

    /** An empty cell spanning {@code span} cells. */
    public static Label addSpacer(Composite parent, Point span) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.create().span(span.x, span.y).build());
        return spacer;
    }

    /** An empty cell spanning {@code span} cells with the given size hint. */
    public static Label addSpacer(Composite parent, Point span, Point size) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.create().span(span.x, span.y).hint(size.x, size.y).build());
        return spacer;
    }

    public static Label createFiller(Composite parent, Point span) {
        return addSpacer(parent, span);
    }

    public static Label a(Composite parent, Point span) {
        return addSpacer(parent, span);
    }

    public static Label addFiller(Composite parent, GridData data) {
        Label filler = new Label(parent, SWT.NONE);
        filler.setLayoutData(data);
        return filler;
    }

    public static Label createEmptyLabel(Composite parent) {
        return addSpacer(parent);
    }

    // ---- help, info and hint icons -------------------------------------------------------------

    /** An icon label with the text as its tool tip. */
    private static Label iconLabel(Composite parent, IconName icon, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setImage(ImageRegistry.getImage(icon));
        label.setToolTipText(text);
        return label;
    }

    public static Label addInfoIcon(Composite parent, String text) {
        return iconLabel(parent, IconName.Info, text);
    }

    /** An info icon whose tool tip is wrapped at about {@code width} pixels. */
    public static Label addInfoIcon(Composite parent, String text, int width) {
        return iconLabel(parent, IconName.Info, wrapText(parent, text, width));
    }

    public static Label addInfoTooltip(Composite parent, String text) {
        return addInfoIcon(parent, text);
    }

    /** An info item on the tool bar, its tool tip wrapped at about {@code width} pixels. */
    public static ToolItem addInfoTooltip(ToolBar toolBar, String text, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(ImageRegistry.getImage(IconName.Info));
        item.setToolTipText(wrapText(toolBar, text, width));
        return item;
    }

    public static Label addInfoText(Composite parent, String text, int width) {
        return addInfoIcon(parent, text, width);
    }

    public static Label addHint(Composite parent, String text, int width) {
        return addInfoIcon(parent, text, width);
    }

    public static Label addHelpIcon(Composite parent, String text) {
        return iconLabel(parent, IconName.Help, text);
    }

    public static Label addHelp(Composite parent, String text) {
        return addHelpIcon(parent, text);
    }

    public static Label setHelpText(Composite parent, String text) {
        return addHelpIcon(parent, text);
    }

    public static Label addHelpText(Composite parent, String text) {
        return addHelpIcon(parent, text);
    }

    public static Label addHelpText(Composite parent, String text, int width) {
        return iconLabel(parent, IconName.Help, wrapText(parent, text, width));
    }

    public static Label addInfoButton(Composite parent, String text) {
        return addHelpIcon(parent, text);
    }

    /** A wrapping description label across the composite's columns. */
    public static Label addDescription(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .span(columnsOf(parent), 1).hint(scaleX(400), SWT.DEFAULT).build());
        return label;
    }

    /** A flat tool bar with one help item carrying the text as tool tip. */
    public static ToolItem addHelpItem(Composite parent, String text) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        return createHelpItem(toolBar, text, 0);
    }

    /** A help item on the tool bar, its tool tip wrapped at about {@code width} pixels (0: unwrapped). */
    public static ToolItem createHelpItem(ToolBar toolBar, String text, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(ImageRegistry.getImage(IconName.Help));
        item.setToolTipText(width > 0 ? wrapText(toolBar, text, width) : text);
        return item;
    }

    /** A flat tool bar holding an info item with the text as tool tip. */
    public static ToolBar createInfoToolBar(Composite parent, String text, int width) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(ImageRegistry.getImage(IconName.Info));
        item.setToolTipText(wrapText(parent, text, width));
        return toolBar;
    }

    public static ToolBar createHintBar(Composite parent, String text, int width) {
        return createInfoToolBar(parent, text, width);
    }

    /** A flat tool bar with a help item for the description, in the composite's grid. */
    public static ToolBar createToolBar(Composite parent, String description) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        if (description != null) {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(ImageRegistry.getImage(IconName.Help));
            item.setToolTipText(description);
        }
        return toolBar;
    }

    /** Breaks the text into lines of about {@code width} pixels in the control's font. */
    private static String wrapText(Control control, String text, int width) {
        if (text == null || width <= 0) {
            return text;
        }
        GC gc = new GC(control);
        try {
            StringBuilder out = new StringBuilder();
            StringBuilder line = new StringBuilder();
            for (String word : text.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && gc.textExtent(candidate).x > width) {
                    out.append(line).append('\n');
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(candidate);
                }
            }
            return out.append(line).toString();
        } finally {
            gc.dispose();
        }
    }

    /** Sets the tool tip on the control and, for a tool bar, on its items. */
    public static void setTooltip(Control control, String text) {
        control.setToolTipText(text);
        if (control instanceof ToolBar) {
            for (ToolItem item : ((ToolBar) control).getItems()) {
                item.setToolTipText(text);
            }
        }
    }

    /** As {@link #setTooltip(Control, String)}, wrapped at about {@code width} pixels. */
    public static void setTooltip(Control control, String text, int width) {
        setTooltip(control, wrapText(control, text, width));
    }

    public static void setToolTip(Control control, String text, int width) {
        setTooltip(control, text, width);
    }

    // ---- enabling and texts --------------------------------------------------------------------

    public static void setItemEnabled(ToolItem item, boolean enabled) {
        if (isAlive(item)) {
            item.setEnabled(enabled);
        }
    }

    public static void setItemEnabled(MenuItem item, boolean enabled) {
        if (isAlive(item)) {
            item.setEnabled(enabled);
        }
    }

    public static void setMenuItemEnabled(MenuItem item, boolean enabled) {
        setItemEnabled(item, enabled);
    }

    public static void setEnabled(ToolItem item, boolean enabled) {
        setItemEnabled(item, enabled);
    }

    public static void setEnabled(Control control, boolean enabled) {
        if (isAlive(control)) {
            control.setEnabled(enabled);
        }
    }

    /** Enables or disables the composite and everything in it. */
    public static void setEnabledRecursive(Control control, boolean enabled) {
        if (isDisposed(control)) {
            return;
        }
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setEnabledRecursive(child, enabled);
            }
        }
    }

    public static void setEnabledRecursively(Control control, boolean enabled) {
        setEnabledRecursive(control, enabled);
    }

    public static void disableRecursively(Control control) {
        setEnabledRecursive(control, false);
    }

    public static void setItemText(Item item, String text) {
        if (isAlive(item)) {
            item.setText(text);
        }
    }

    public static void setText(Item item, String text) {
        setItemText(item, text);
    }

    /** Shows or hides the control, leaving it out of the grid while hidden. */
    public static void setShown(Control control, boolean shown) {
        if (isDisposed(control)) {
            return;
        }
        control.setVisible(shown);
        Object data = control.getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).exclude = !shown;
        }
        control.getParent().layout(true, true);
    }

    /** The text field's value as a number, or null when it holds none. */
    public static Integer getInteger(Text text) {
        if (isDisposed(text)) {
            return null;
        }
        try {
            return Integer.valueOf(text.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer getIntegerValue(Text text) {
        return getInteger(text);
    }

    public static Integer parseIntValue(Text text) {
        return getInteger(text);
    }

    public static int unbox(Integer value) {
        return value;
    }

    /** The colour packed as 0xRRGGBB. */
    public static int rgbToInt(RGB rgb) {
        return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
    }

    /** A colour unpacked from 0xRRGGBB. */
    public static RGB intToRgb(Integer value) {
        int rgb = value;
        return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    /** Return or Enter: the key that its callers bind to confirm, connect, open or refresh. */
    public static boolean isLetterKey(int keyCode) {
        return isEnterKey(keyCode);
    }

    /** True for Return and the keypad's Enter. */
    public static boolean isEnterKey(int keyCode) {
        return keyCode == SWT.CR || keyCode == SWT.LF || keyCode == SWT.KEYPAD_CR;
    }

    // ---- sort directions -----------------------------------------------------------------------

    /** SWT.UP or SWT.DOWN as given, anything else as SWT.NONE. */
    public static int normalizeDirection(int direction) {
        return direction == SWT.UP || direction == SWT.DOWN ? direction : SWT.NONE;
    }

    public static int toSortDirection(int direction) {
        return normalizeDirection(direction);
    }

    /** SWT.UP and SWT.DOWN swapped; no direction becomes SWT.UP. */
    public static int invertDirection(int direction) {
        return direction == SWT.UP ? SWT.DOWN : SWT.UP;
    }

    public static int invertSortDirection(int direction) {
        return invertDirection(direction);
    }

    /** The next direction of a sort column clicked again: up, down, none, up... */
    public static int nextSortDirection(int direction) {
        if (direction == SWT.UP) {
            return SWT.DOWN;
        }
        return direction == SWT.DOWN ? SWT.NONE : SWT.UP;
    }

    // ---- menus ----------------------------------------------------------------------------------

    /** Makes the menu the control's context menu. */
    public static void bindMenu(Control control, Menu menu) {
        control.setMenu(menu);
    }

    public static void prepareMenu(Control control, Menu menu) {
        bindMenu(control, menu);
    }

    public static void attachMenu(Control control, Menu menu) {
        bindMenu(control, menu);
    }

    /** Opens the menu under the tool item when it is selected. */
    public static void attachMenu(ToolItem item, Menu menu) {
        item.addListener(SWT.Selection, event -> {
            Rectangle bounds = item.getBounds();
            Point at = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(at);
            menu.setVisible(true);
        });
    }

    public static void populateMenu(ToolItem item, Menu menu) {
        attachMenu(item, menu);
    }

    /** Shows the filled pop-up menu at the pointer. */
    public static void prepareMenu(Menu menu) {
        menu.setVisible(true);
    }

    /** A new pop-up menu set as the control's context menu. */
    public static Menu createContextMenu(Control control) {
        Menu menu = new Menu(control);
        control.setMenu(menu);
        return menu;
    }

    // ---- tabs -----------------------------------------------------------------------------------

    /** A new tab folder filling the composite. */
    public static ControlTabFolder createTabFolder(Composite parent) {
        ControlTabFolder folder = new ControlTabFolder(parent, false);
        folder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        return folder;
    }

    public static ControlTabFolder createControlTabFolder(Composite parent) {
        return createTabFolder(parent);
    }

    public static CTabItem createTabItem(CTabFolder folder, int style) {
        return new CTabItem(folder, style);
    }

    public static CTabItem createTabItem(CTabFolder folder, int style, int index) {
        return new CTabItem(folder, style, index);
    }

    /** A page of the folder made by the factory, on a composite that fills the page. */
    public static Composite createTab(CTabFolder folder, Function<Composite, Composite> factory) {
        Composite page = new Composite(folder, SWT.NONE);
        page.setLayout(GridLayoutBuilder.createCompact().build());
        Composite content = factory.apply(page);
        if (content != null && content != page && content.getLayoutData() == null) {
            content.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        }
        return page;
    }

    public static Composite createPage(CTabFolder folder, Function<Composite, Composite> factory) {
        return createTab(folder, factory);
    }

    /** The tab item whose control is this one or holds it, or null. */
    public static CTabItem tabItemOf(Control control) {
        Control current = control;
        while (current != null && !(current.getParent() instanceof CTabFolder)) {
            current = current.getParent();
        }
        if (current != null) {
            for (CTabItem item : ((CTabFolder) current.getParent()).getItems()) {
                if (item.getControl() == current) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <T extends CTabItem> T findTabItem(Control control) {
        @SuppressWarnings("unchecked")
        T item = (T) tabItemOf(control);
        return item;
    }

    // ---- composites, labels and buttons -----------------------------------------------------------

    /**
     * A composite with a grid of {@code columns} columns. The flags say whether it fills and grabs
     * horizontally, fills and grabs vertically, whether its grid has margins, and whether its
     * columns are of equal width.
     */
    public static Composite createComposite(Composite parent, int columns, boolean fillHorizontal, boolean fillVertical,
            boolean margins, boolean equalWidth) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutBuilder layout = margins ? GridLayoutBuilder.create() : GridLayoutBuilder.createCompact();
        composite.setLayout(layout.columns(columns).equalWidth(equalWidth).build());
        composite.setLayoutData(GridDataBuilder.create().fill(fillHorizontal, fillVertical).build());
        return composite;
    }

    public static Composite create(Composite parent, int columns, boolean fillHorizontal, boolean fillVertical,
            boolean margins, boolean equalWidth) {
        return createComposite(parent, columns, fillHorizontal, fillVertical, margins, equalWidth);
    }

    public static Composite newComposite(Composite parent, int columns, boolean fillHorizontal, boolean fillVertical,
            boolean margins, boolean equalWidth) {
        return createComposite(parent, columns, fillHorizontal, fillVertical, margins, equalWidth);
    }

    public static Composite createPanel(Composite parent, int columns, boolean fillHorizontal, boolean fillVertical,
            boolean margins, boolean equalWidth) {
        return createComposite(parent, columns, fillHorizontal, fillVertical, margins, equalWidth);
    }

    public static Composite createSection(Composite parent, int columns, boolean fillHorizontal, boolean fillVertical,
            boolean margins, boolean equalWidth) {
        return createComposite(parent, columns, fillHorizontal, fillVertical, margins, equalWidth);
    }

    /** A label, or a link when {@code link} is set, filling its row. */
    public static Control createTextControl(Composite parent, boolean link) {
        Control control = link ? new Link(parent, SWT.NONE) : new Label(parent, SWT.WRAP);
        control.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return control;
    }

    public static Control createLabel(Composite parent, boolean link) {
        return createTextControl(parent, link);
    }

    /** An empty label with the layout data, for text set later. */
    public static Label createLabel(Composite parent, GridData layoutData) {
        Label label = new Label(parent, SWT.NONE);
        applyLayoutData(label, layoutData);
        return label;
    }

    /** A label with the text, filling its row. */
    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return label;
    }

    public static Combo createCombo(Composite parent) {
        Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return combo;
    }

    public static Button createCheckbox(Composite parent) {
        return new Button(parent, SWT.CHECK);
    }

    public static Button createCheckBox(Composite parent) {
        return createCheckbox(parent);
    }

    public static Button createCheckButton(Composite parent) {
        return createCheckbox(parent);
    }

    // ---- layout helpers --------------------------------------------------------------------------

    /**
     * Gives a control whose content comes later (a tool bar host, a status label) the layout data,
     * its size hint taken as the least size: the control keeps the size of its content.
     */
    public static void applyLayoutData(Control control, GridData data) {
        data.minimumWidth = data.widthHint;
        data.minimumHeight = data.heightHint;
        data.widthHint = data.heightHint = SWT.DEFAULT;
        control.setLayoutData(data);
    }

    public static void setLayoutData(Control control, GridData data) {
        control.setLayoutData(data);
    }

    /**
     * Adds a vertical separator line to the composite, laid out by the data (its size hint gives
     * the line's width and height).
     */
    public static void setGridData(Composite parent, GridData data) {
        new Label(parent, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(data);
    }

    /** Lets the control span {@code span} cells, indented by {@code indent}. */
    public static void applySpanAndMargin(Control control, Point span, Point indent) {
        control.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .span(span.x, span.y).indent(indent.x, indent.y).build());
    }

    /** Gives the composite a one-column grid without margins. */
    public static void setDefaultLayout(Composite composite) {
        composite.setLayout(GridLayoutBuilder.createCompact().build());
    }

    /** Divides the panes of the composite's grid by a vertical line, in the column between them. */
    public static void applyStandardLayout(Composite composite) {
        addVerticalSeparator(composite);
    }

    /** The composite fills and grabs its cell in both directions. */
    public static void markFill(Control control) {
        control.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    public static void fillRow(Control control) {
        control.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .span(columnsOf(control.getParent()), 1).build());
    }

    /** The composite's grid gets the margins (x: width, y: height). */
    public static void setMargins(Composite composite, Point margins) {
        Layout layout = composite.getLayout();
        if (layout instanceof GridLayout) {
            ((GridLayout) layout).marginWidth = margins.x;
            ((GridLayout) layout).marginHeight = margins.y;
        }
    }

    public static void applyPadding(Composite composite, Point margins) {
        setMargins(composite, margins);
    }

    public static void clearMargins(Composite composite) {
        setMargins(composite, new Point(0, 0));
    }

    /** The composite's grid gets the spacing (x: horizontal, y: vertical). */
    public static void setSpacing(Composite composite, Point spacing) {
        Layout layout = composite.getLayout();
        if (layout instanceof GridLayout) {
            ((GridLayout) layout).horizontalSpacing = spacing.x;
            ((GridLayout) layout).verticalSpacing = spacing.y;
        }
    }

    /** Spacing between the tool bar's items: a separator of the width between each two. */
    public static void setSpacing(ToolBar toolBar, int width, boolean scaled) {
        ToolItem[] items = toolBar.getItems();
        for (int i = items.length - 1; i > 0; i--) {
            ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR, i);
            separator.setWidth(scaled ? scaleX(width) : width);
        }
    }

    public static void setItemPadding(ToolBar toolBar, int width) {
        setSpacing(toolBar, width, false);
    }

    /** Lays out the composite and its children again. */
    public static void relayout(Composite composite) {
        if (isAlive(composite)) {
            composite.layout(true, true);
        }
    }

    public static void layoutChildren(Composite composite) {
        relayout(composite);
    }

    /** Lays out the control's parent again, for a control whose size changed. */
    public static void refreshLayout(Control control) {
        if (isAlive(control)) {
            control.getParent().layout(true, true);
        }
    }

    /** Disposes all children of the composite. */
    public static void clearChildren(Composite composite) {
        for (Control child : composite.getChildren()) {
            child.dispose();
        }
    }

    // ---- colours, fonts and painting --------------------------------------------------------------

    /** Sets the background on the control and all controls in it. */
    public static void applyBackground(Control control, Color color) {
        // callers apply colours later on the UI thread, when the control may be gone
        if (control.isDisposed()) {
            return;
        }
        control.setBackground(color);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                applyBackground(child, color);
            }
        }
    }

    public static void applyBackgroundToChildren(Control control, Color color) {
        applyBackground(control, color);
    }

    /**
     * Sets the background on the control and on the controls in it of the given classes; a control
     * already disposed (its callers queue the change for a later turn) is left alone.
     */
    public static void applyBackground(Control control, Color color, Class<?>... types) {
        if (isDisposed(control)) {
            return;
        }
        control.setBackground(color);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                for (Class<?> type : types) {
                    if (type.isInstance(child)) {
                        applyBackground(child, color, types);
                        break;
                    }
                }
            }
        }
    }

    public static void applyBackgroundToChildren(Control control, Color color, Class<?>... types) {
        applyBackground(control, color, types);
    }

    public static void setBackground(Control control, Color color) {
        applyBackground(control, color);
    }

    /** Sets the foreground on the control and all controls in it. */
    public static void applyForeground(Control control, Color color) {
        control.setForeground(color);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                applyForeground(child, color);
            }
        }
    }

    public static void setForeground(Control control, Color color) {
        applyForeground(control, color);
    }

    /** A copy of the image drawn over the background colour; the caller disposes it. */
    public static Image applyBackground(Image source, Color background) {
        Rectangle bounds = source.getBounds();
        Image image = new Image(source.getDevice(), bounds.width, bounds.height);
        GC gc = new GC(image);
        try {
            gc.setBackground(background);
            gc.fillRectangle(bounds);
            gc.drawImage(source, 0, 0);
        } finally {
            gc.dispose();
        }
        return image;
    }

    /** A greyed copy of the image. */
    public static Image toDisabledImage(Image image) {
        return new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
    }

    /** The SWT colour as a JavaFX colour. */
    public static javafx.scene.paint.Color toFxColor(Color color) {
        return javafx.scene.paint.Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
    }

    /** A scrollable pane of JavaFX nodes in the composite, its content the given width. */
    public static t3.utils.gui.chart.style.DetailPane createDetailPane(Composite parent, boolean vScroll, boolean hScroll,
            double width) {
        return new t3.utils.gui.chart.style.DetailPane(parent, vScroll, hScroll, width);
    }

    /**
     * Draws lines along the chosen sides of the control in the widget border colour.
     */
    public static void drawBorder(GC gc, Control control, boolean top, boolean right, boolean bottom, boolean left) {
        drawBorder(gc, control, control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW), top, right, bottom, left);
    }

    /** Draws lines along the chosen sides of the control in the colour. */
    public static void drawBorder(GC gc, Control control, Color color, boolean top, boolean right, boolean bottom,
            boolean left) {
        Point size = control.getSize();
        Color old = gc.getForeground();
        gc.setForeground(color);
        if (top) {
            gc.drawLine(0, 0, size.x - 1, 0);
        }
        if (right) {
            gc.drawLine(size.x - 1, 0, size.x - 1, size.y - 1);
        }
        if (bottom) {
            gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
        }
        if (left) {
            gc.drawLine(0, 0, 0, size.y - 1);
        }
        gc.setForeground(old);
    }

    /** Draws a frame round the control in the colour. */
    public static void drawBorder(GC gc, Control control, Color color) {
        drawBorder(gc, control, color, true, true, true, true);
    }

    public static void drawBorders(GC gc, Control control, boolean top, boolean right, boolean bottom, boolean left) {
        drawBorder(gc, control, top, right, bottom, left);
    }

    public static void drawBorders(GC gc, Control control, Color color, boolean top, boolean right, boolean bottom,
            boolean left) {
        drawBorder(gc, control, color, top, right, bottom, left);
    }

    public static void paintBorder(GC gc, Control control, boolean top, boolean right, boolean bottom, boolean left) {
        drawBorder(gc, control, top, right, bottom, left);
    }

    /** Draws a frame round the control in the colour. */
    public static void paintBorder(GC gc, Control control, Color color) {
        drawBorder(gc, control, color, true, true, true, true);
    }

    /** Draws a frame round the control in the widget border colour. */
    public static void paintBorder(GC gc, Control control) {
        drawBorder(gc, control, true, true, true, true);
    }

    /**
     * Fills the control's area with a vertical gradient from the first colour to the second, then
     * draws the borders named by the flags.
     */
    public static void paintGradient(GC gc, Control control, Color[] colors, boolean top, boolean right, boolean bottom,
            boolean left) {
        Point size = control.getSize();
        gc.setForeground(colors[0]);
        gc.setBackground(colors[1]);
        gc.fillGradientRectangle(0, 0, size.x, size.y, true);
        drawBorder(gc, control, top, right, bottom, left);
    }

    /** Fills the control's area with its background colour. */
    public static void paintBackground(GC gc, Control control) {
        Point size = control.getSize();
        gc.setBackground(control.getBackground());
        gc.fillRectangle(0, 0, size.x, size.y);
    }

    // ---- links ------------------------------------------------------------------------------------

    /** Opens the link's targets in the system browser when clicked. */
    public static void openLinksInBrowser(Link link) {
        link.addListener(SWT.Selection, event -> {
            if (event.text != null && !event.text.isEmpty()) {
                Program.launch(event.text);
            }
        });
    }

    public static void configureLink(Link link) {
        openLinksInBrowser(link);
    }

    public static void addLinkListener(Link link) {
        openLinksInBrowser(link);
    }

    public static void addLinkHandler(Link link) {
        openLinksInBrowser(link);
    }

    public static void addLinkLauncher(Link link) {
        openLinksInBrowser(link);
    }

    public static void installLinkHandler(Link link) {
        openLinksInBrowser(link);
    }

    public static void enableLinkBrowser(Link link) {
        openLinksInBrowser(link);
    }

    public static void enableBrowserLinks(Link link) {
        openLinksInBrowser(link);
    }

    public static void openLink(Link link) {
        openLinksInBrowser(link);
    }

    /** Link colour and hand cursor, and opening in the browser. */
    public static void styleAsLink(Link link) {
        link.setForeground(link.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
        openLinksInBrowser(link);
    }

    /** Makes the link as wide as its parent allows, so that its text wraps there. */
    public static void fitLink(Link link) {
        link.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .hint(scaleX(300), SWT.DEFAULT).build());
    }

    /** Keeps the keyboard focus off the link, so that no focus frame is drawn round it. */
    public static void hideFocus(Link link) {
        link.addListener(SWT.FocusIn, event -> link.getParent().setFocus());
    }

    /** Moves the focus to the text with the action when the control is clicked. */
    public static void addFocusAction(Control control, Runnable action) {
        control.addListener(SWT.MouseDown, event -> action.run());
    }

    // ---- table markers, viewers and validators ----------------------------------------------------

    public static TabMarker getMarker(Control control) {
        return (TabMarker) control.getData(MARKER_KEY);
    }

    public static void setMarker(Control control, TabMarker marker) {
        control.setData(MARKER_KEY, marker);
    }

    /** The label provider as the column takes it. */
    public static <T extends CellLabelProvider> T wrap(T provider) {
        return provider;
    }

    public static <T extends CellLabelProvider> T wrapLabelProvider(T provider) {
        return wrap(provider);
    }

    /** Accepts non-blank names. */
    public static IInputValidator getNameValidator() {
        return text -> text == null || text.trim().isEmpty() ? "Please enter a name" : null;
    }

    public static IInputValidator defaultValidator() {
        return getNameValidator();
    }

    // ---- theming and styling -------------------------------------------------------------------

    /**
     * Gives the control and everything in it the theme's page background and text colour, when
     * the theme draws its own colours; with native colours nothing changes.
     */
    public static void applyTheme(Control control) {
        if (ThemeSettings.INSTANCE.isEnabled() && isAlive(control)) {
            applyBackground(control, Theme.getColor("primary-background", control.getBackground()));
            applyForeground(control, Theme.getColor("text", control.getForeground()));
        }
    }

    public static void applyDefaults(Control control) {
        applyTheme(control);
    }

    public static void applyStyle(Control control) {
        applyTheme(control);
    }

    public static void applyStyling(Control control) {
        applyTheme(control);
    }

    public static void applyStandardStyle(Control control) {
        applyTheme(control);
    }

    public static void styleComposite(Control control) {
        applyTheme(control);
    }

    public static void styleSection(Control control) {
        applyTheme(control);
    }

    public static void styleTabFolder(Control control) {
        applyTheme(control);
    }

    public static void styleToolBar(Control control) {
        applyTheme(control);
    }

    public static void styleToolbar(Control control) {
        applyTheme(control);
    }

    public static void configure(Control control) {
        applyTheme(control);
    }

    public static void initializeContainer(Control control) {
        applyTheme(control);
    }

    public static void prepareForChild(Control control) {
        applyTheme(control);
    }

    public static void adapt(Control control) {
        applyTheme(control);
    }

    public static void prepareButtonBar(Control control) {
        applyTheme(control);
    }

    /** Applies the theme, then runs the caller's own colouring. */
    public static void applyStyle(Control control, Runnable styling) {
        applyTheme(control);
        styling.run();
    }

    /** Side panels take the theme's secondary background. */
    public static void styleAsPanel(Control control) {
        if (ThemeSettings.INSTANCE.isEnabled() && isAlive(control)) {
            applyBackground(control, Theme.getColor("secondary-background", control.getBackground()));
        }
    }

    /** The control takes the background of the shell it sits in. */
    public static void bindToShell(Control control, Shell shell) {
        control.setBackground(shell.getBackground());
    }

    /** A bold version of the control's font, kept by the font registry of JFace. */
    private static void bold(Control control) {
        control.setFont(org.eclipse.jface.resource.JFaceResources.getFontRegistry()
                .getBold(org.eclipse.jface.resource.JFaceResources.DEFAULT_FONT));
    }

    public static void markAsTitle(Control control) {
        bold(control);
    }

    public static void applyHeaderFont(Control control) {
        bold(control);
    }

    /** Header labels are bold; header composites take the theme's colours. */
    public static void styleHeader(Control control) {
        if (control instanceof Label) {
            bold(control);
        } else {
            styleAsPanel(control);
        }
    }

    /** A bold title label at the top of the composite. */
    public static Label setTitle(Composite composite, String title) {
        Label label = new Label(composite, SWT.NONE);
        label.setText(title);
        bold(label);
        Control[] children = composite.getChildren();
        if (children.length > 1) {
            label.moveAbove(children[0]);
        }
        return label;
    }

    /** Draws a one-pixel line in the colour along the chosen sides of the control. */
    public static void drawSmoothBorder(GC gc, Control control, Color color, boolean top, boolean right,
            boolean bottom, boolean left) {
        gc.setAntialias(SWT.ON);
        drawBorder(gc, control, color, top, right, bottom, left);
    }

    /** Clicking anywhere on the composite gives it the keyboard focus, so that its keys work. */
    public static void bindKeys(Composite composite) {
        composite.addListener(SWT.MouseDown, event -> composite.setFocus());
    }

    /** Logs when the control is disposed. */
    public static void trackDisposal(Control control) {
        control.addDisposeListener(event -> Logger.debug("{} disposed", control.getClass().getSimpleName()));
    }

    public static ToolItem createItem(ToolBar toolBar, int style) {
        return new ToolItem(toolBar, style);
    }

    public static ToolItem createToolItem(ToolBar toolBar, int style) {
        return new ToolItem(toolBar, style);
    }

    /** Asks whether the tab may be closed. */
    public static boolean confirmDispose(Shell shell) {
        return MessageDialog.openQuestion(shell, "Close Tab", "Close this tab?");
    }

    /** Shows the document as indented JSON in a read-only window over the shell. */
    public static void showDocument(Shell parent, Document document) {
        showDocumentDialog(parent, document.toJson(JsonWriterSettings.builder().indent(true).build()));
    }

    /** Shows the text in a read-only window over the shell. */
    public static void showDocumentDialog(Shell parent, String text) {
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText("Document");
        shell.setLayout(GridLayoutBuilder.create().build());
        StyledText view = new StyledText(shell, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        view.setText(text);
        view.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        shell.setSize(scaleX(600), scaleY(500));
        centerOn(parent, shell);
        shell.open();
    }

    // ---- remembered sizes and split weights ------------------------------------------------------

    /** The store of pane sizes and split weights, kept in the preferences. */
    public static AppPreferences.Store settingsFor(Shell shell) {
        return AppPreferences.getInstance().getLayoutStore();
    }

    /**
     * Gives the split the weights stored under the prefix for this screen set-up, and stores
     * them again whenever the user drags the sash.
     */
    public static void persistSash(AppPreferences.Store store, String prefix, SashForm sash) {
        String key = prefix + getScreenKey(sash.getShell());
        int[] weights = store.get(key, null);
        if (weights != null && weights.length == sash.getWeights().length) {
            sash.setWeights(weights);
        }
        onSashMoved(sash, event -> {
            if (!sash.isDisposed()) {
                store.putWeights(key, sash.getWeights());
            }
        });
    }

    /** As {@link #persistSash}, for the shell's screen under the key. */
    public static void restoreSashWeights(Shell shell, String key, SashForm sash) {
        persistSash(settingsFor(shell), key, sash);
    }

    /**
     * Gives the split the weights stored under the prefix for the shell's screen set-up; the
     * listener hears each drag of the sash (and stores the weights itself).
     */
    public static void bindSashWeights(Shell shell, String prefix, SashForm sash, Listener listener) {
        int[] weights = settingsFor(shell).get(prefix + getScreenKey(shell), null);
        if (weights != null && weights.length == sash.getWeights().length) {
            sash.setWeights(weights);
        }
        onSashMoved(sash, listener);
    }

    /** The children of a sash form are resized when its sash moves. */
    private static void onSashMoved(SashForm sash, Listener listener) {
        for (Control child : sash.getChildren()) {
            if (!(child instanceof org.eclipse.swt.widgets.Sash)) {
                child.addListener(SWT.Resize, listener);
            }
        }
    }

    /**
     * Gives the shell the size and place stored under the key for this screen set-up, and stores
     * them when the shell closes.
     */
    public static void restoreSizeAndLocation(Shell shell, String key) {
        AppPreferences.Store store = settingsFor(shell);
        String fullKey = key + getScreenKey(shell);
        int[] bounds = store.get(fullKey, null);
        if (bounds != null && bounds.length == 4) {
            shell.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
        shell.addListener(SWT.Close, event -> {
            Rectangle now = shell.getBounds();
            store.put(fullKey, new int[] {now.x, now.y, now.width, now.height});
        });
    }

    /** Selects {@code length} characters from {@code start} and shows them. */
    public static void selectText(int start, int length, StyledText text) {
        if (isAlive(text)) {
            text.setSelectionRange(start, length);
            text.showSelection();
        }
    }

    /** Selects from {@code start} to {@code end} (exclusive) and shows it. */
    public static void selectRange(int start, int end, StyledText text) {
        selectText(start, end - start, text);
    }

    public static boolean anyEditorNullOrDisposed(Widget... editors) {
        return anyDisposed(editors);
    }
}
