/*
 * Builds the operations tab: a header with a label and a toolbar of cancel, status, reveal, clear
 * and clear-all items above the window's operations view, which is reparented into this panel or
 * created by the view factory when the window has none. The view's selection listener enables
 * items for the selected operation, its change and clear listeners disable them, and the task
 * service listener enables clear-all as operations are added. Settings carry tree view weights and
 * a minimized flag, and disposal detaches listeners and restores the window.
 */
package t3.utils.operations;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.CloseEvent;
import app.utils.Platform;
import app.utils.SearchableTab;
import t3.utils.widgets.CloseConfirmable;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.operations.Operation;
import t3.utils.tabs.SettingsData;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.AbstractTabContent;

public final class OperationsPanel extends AbstractTabContent implements SearchableTab, CloseConfirmable {

    /**
     * Keys into the settings map; OperationsTabSettings uses the same literal strings, so both
     * must change together.
     */
    private static final String treeViewWeightsKey = "treeViewWeights";

    private static final String wasMinimizedKey = "wasMinimized";

    /**
     * Raw list read from settings and written back as is by toSettings; nothing in this class
     * changes it.
     */
    private List treeViewWeights;

    /**
     * Chooses how the window is restored when the panel is disposed, and is saved back with the
     * settings.
     */
    private boolean wasMinimized;

    /**
     * Application window.
     */
    private AppWindow appWindow;

    /**
     * Focus listener.
     */
    FocusListener focusListener;

    private static final String tabType = "OperationsTab";

    /**
     * Creates the panel from stored settings.
     *
     * @param settings settings
     * @param parent parent
     */
    OperationsPanel(final OperationsTabSettings settings, final TabContext parent) {
        // Pulls the parent composite and window out of the tab context and the saved values out of
        // the settings; unboxing the Boolean throws NullPointerException if the flag is missing,
        // which createPanel in OperationsTabSettings prevents by storing false first.
        this((Composite) parent.getValue("parent"),
                (AppWindow) parent.getValue("appWindow"),
                (List) settings.getValue(treeViewWeightsKey),
                (Boolean) settings.getValue(wasMinimizedKey));
    }

    protected void activate() {
        appWindow.setActiveShell(getShell());
    }

    /**
     * Main constructor.
     */
    private OperationsPanel(final Composite parent, final AppWindow appWindow, List treeViewWeights, boolean wasMinimized) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        this.treeViewWeights = treeViewWeights;
        this.wasMinimized = wasMinimized;
        this.focusListener = new OperationFocusListener(this, appWindow);

        // Create panel layout
        setLayout(GridLayoutBuilder.create().numColumns(1).build());

        // Create composite header
        final Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        header.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).spacing(3, 1).margins(0, 0, 1, 2).build());

        final Label label = new Label(header, SWT.NONE);
        label.setBackground(header.getBackground());
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(header);
        toolBar.setBackground(header.getBackground());
        toolBar.addFocusListener(focusListener);

        // Create cancel operation button
        final ToolItem cancelButton = new ToolItem(toolBar, SWT.PUSH);
        cancelButton.setToolTipText("Cancel operation");
        cancelButton.setImage(ImageRegistry.get(IconName.Cancel));
        // Starts disabled; the selection updater enables it only when the selected operation is
        // not finished.
        cancelButton.setEnabled(false);
        cancelButton.addSelectionListener(new CancelSelectionListener(this, appWindow));

        // Create status button
        final ToolItem statusButton = new ToolItem(toolBar, SWT.PUSH);
        statusButton.setToolTipText("Show status log");
        statusButton.setImage(ImageRegistry.get(IconName.ShowStatusLog));
        statusButton.setEnabled(false);
        statusButton.addSelectionListener(new ShowStatusLogListener(this, appWindow));

        // Create reveal button
        final ToolItem revealButton = new ToolItem(toolBar, SWT.PUSH);
        // Tooltip wording follows the platform's file manager.
        revealButton.setToolTipText(Platform.isMac() ? "Reveal in Finder" : "Open in File Explorer");
        revealButton.setImage(ImageRegistry.get(IconName.FilePicker));
        revealButton.setEnabled(false);
        revealButton.addSelectionListener(new RevealSelectionListener(this, appWindow));

        // Create clear button
        final ToolItem clearButton = new ToolItem(toolBar, SWT.PUSH);
        clearButton.setToolTipText("Remove one finished operation");
        clearButton.setImage(ImageRegistry.get(IconName.Broom));
        clearButton.setEnabled(false);
        // Receives the cancel, status, reveal and clear items, unlike the other button listeners
        // that get only the panel and window.
        clearButton.addSelectionListener(new ClearFinishedListener(this, appWindow, cancelButton, statusButton, revealButton, clearButton));

        // Create clear all button
        final ToolItem clearAllButton = new ToolItem(toolBar, SWT.PUSH);
        clearAllButton.setImage(ImageRegistry.get(IconName.BroomMultiple));
        clearAllButton.setToolTipText("Remove all finished operations");
        // Starts enabled only when the window already holds an operations view with entries; with
        // no view it stays disabled until the state listener sees an added operation.
        clearAllButton.setEnabled(appWindow.getOperationsView() != null && !appWindow.getOperationsView().isEmpty());
        clearAllButton.addSelectionListener(new ClearAllFinishedListener(this, appWindow));
        // Reuses the window's existing view if there is one, otherwise asks the view factory for a
        // new one; either way it is reparented here.
        OperationsView view = appWindow.getOperationsView();
        if(view == null) {
            view = appWindow.getViewManager().getViewFactory().create(this);
        }
        view.setParent(this);

        // Layout tree
        view.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        // Add listeners
        view.addFocusListener(focusListener);

        // Add operation listener
        view.addSelectionListener(new ToolItemStateUpdater(this, revealButton, statusButton, cancelButton, clearButton, appWindow));

        // Add operation state listener
        final OperationStateListener stateListener = new OperationStateListener(this, clearAllButton, clearButton, revealButton, statusButton);
        // The task service is window-wide, so the dispose listener below removes this listener
        // again.
        appWindow.getTaskService().addListener(stateListener);

        appWindow.getViewManager().refresh();

        // Add dispose listener
        addDisposeListener(event -> {
            // Skips all cleanup when the whole window is closing.
            if(appWindow.isClosing()) {
                return;
            }
            // Only the focus and state listeners are detached here; the selection, clear and
            // change listeners added to the view stay registered.
            appWindow.getOperationsView().removeFocusListener(focusListener);
            appWindow.getTaskService().removeListener(stateListener);
            appWindow.getViewManager().setSuppressed(true);
            // On macOS the restore runs asynchronously and then checks wasMinimized; elsewhere
            // only a panel saved as minimized restores the window, otherwise only suppression is
            // set.
            if(Platform.isMac()) {
                SwtUtils.runAsync(() -> {
                    appWindow.restoreWindow();
                    if(!wasMinimized) {
                        appWindow.getViewManager().setSuppressed(true);
                    }
                });
            } else if(wasMinimized) {
                appWindow.restoreWindow();
            } else {
                appWindow.getViewManager().setSuppressed(true);
            }
        });

        // Add clear listener
        view.addClearListener(() -> {
            // A clear event disables only the cancel item.
            if(!SwtUtils.isDisposed(cancelButton)) {
                SwtUtils.runIfAlive(() -> cancelButton.setEnabled(false));
            }
        });

        // Add change listener
        final OperationsView finalView = view;
        view.addChangeListener(event -> {
            // Items are disabled here only when nothing is selected; enabling is left to
            // ToolItemStateUpdater.
            if(finalView.getSelection() == null) {
                if(!SwtUtils.isDisposed(cancelButton)) {
                    cancelButton.setEnabled(false);
                }
                if(!SwtUtils.isDisposed(statusButton)) {
                    statusButton.setEnabled(false);
                }
                if(!SwtUtils.isDisposed(revealButton)) {
                    revealButton.setEnabled(false);
                }
                if(!SwtUtils.isDisposed(clearButton)) {
                    clearButton.setEnabled(false);
                }
            }
        });

        // Events are turned on last, once the view and all listeners are wired.
        appWindow.getViewManager().setEventsEnabled(true);
    }

    /**
     * Creates and initializes an operations panel.
     *
     * @param parent          parent
     * @param appWindow       application
     * @param treeViewWeights tree view weights
     * @param wasMinimized    whether the window was minimized
     * @return operations panel
     */
    public static OperationsPanel create(final Composite parent, final AppWindow appWindow, List treeViewWeights, boolean wasMinimized) {
        // This factory calls initialize after the constructor; the settings path through
        // OperationsTabSettings.createPanel uses the other constructor and does not call it.
        OperationsPanel panel = new OperationsPanel(parent, appWindow, treeViewWeights, wasMinimized);
        panel.initialize();
        return panel;
    }

    @Override
    public void confirmClose(CloseEvent event) {}

    @Override
    public boolean isDuplicable() {
        return false;
    }

    /**
     * Checks if operation is allowed
     *
     * @param operation operation
     * @return true if allowed
     */
    final boolean isOperationAllowed(Operation operation) {
        // Asks the window's current operations view; ToolItemStateUpdater uses the answer to
        // enable the status item.
        return appWindow.getOperationsView().isAllowed(operation);
    }

    public final OperationsTabSettings toSettings() {
        // Builds fresh settings from the two stored values under the same keys the constructor
        // reads.
        OperationsTabSettings settings = new OperationsTabSettings();
        settings.setValue(treeViewWeightsKey, treeViewWeights);
        settings.setValue(wasMinimizedKey, wasMinimized);
        return settings;
    }

    @Override
    public SettingsData saveState() {
        return toSettings();
    }
}
