/*
 * Builds the sidebar's operations section: a toolbar of six push items above an operations view
 * backed by a TaskService model. initLayout creates the toolbar items and initControls creates the
 * view and model and wires the listeners, so the items must exist before initControls runs,
 * because its callbacks touch them. Selection changes, model events and the view's finished
 * callback turn the items on and off. The pane also stores its split-pane weights in application
 * preferences under its own key, and carries a busy flag that SidebarComposite reads before
 * revealing it.
 */
package eldanex.gui.sharing;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.Platform;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistry;
import t3.utils.operations.Operation;
import t3.utils.tasks.TaskService;
import t3.utils.operations.OperationsView;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

public class OperationsPane extends SectionComposite {

    /**
     * Preference key under which this pane's split weights are stored and read back.
     */
    private final String sizeKey = "operationsPaneSize";
    ToolItem cancelItem;
    ToolItem statusLogItem;
    ToolItem revealItem;
    ToolItem removeOneItem;
    ToolItem clearFinishedItem;
    private ToolItem popOutItem;

    TaskService operationsModel;
    OperationsView operationsView;

    /**
     * Set through SidebarComposite; while true, revealOperationsPane(false) leaves the pane
     * hidden, and showPane resets it to false.
     */
    private boolean busy;

    public OperationsPane(Composite parent, int stales, AppWindow appWindow) {
        super(parent, stales, appWindow);

    }

    @Override
    public String getTitle() {
        return "Operations";
    }

    @Override
    public void initLayout() {
        cancelItem = new ToolItem(toolBar, SWT.PUSH);
        cancelItem.setToolTipText("Cancel operation");
        cancelItem.setImage(ImageRegistry.getImage(IconName.Cancel));
        // Cancel, status log, reveal and remove-one all start disabled because they depend on a
        // selected operation.
        cancelItem.setEnabled(false);
        cancelItem.addSelectionListener(new CancelOperationListener(this));
        layoutToolBar();

        statusLogItem = new ToolItem(toolBar, SWT.PUSH);
        statusLogItem.setToolTipText("Show status log");
        statusLogItem.setEnabled(false);
        statusLogItem.setImage(ImageRegistry.getImage(IconName.ShowStatusLog));
        statusLogItem.addSelectionListener(new ItemSelectionListener(this));


        SwtUtils.addSpacer(toolBar, 10, false);
        revealItem = new ToolItem(toolBar, SWT.PUSH);
        revealItem.setToolTipText(Platform.isMac() ? "Reveal in Finder" : "Open in File Explorer");
        revealItem.setEnabled(false);
        revealItem.setImage(ImageRegistry.getImage(IconName.FilePicker));
        revealItem.addSelectionListener(new CommandSelectionListener(this));
        layoutToolBar();

        removeOneItem = new ToolItem(toolBar, SWT.PUSH);
        removeOneItem.setToolTipText("Remove one finished operation");
        removeOneItem.setEnabled(false);
        removeOneItem.setImage(ImageRegistry.getImage(IconName.Broom));
        layoutToolBar();

        clearFinishedItem = new ToolItem(toolBar, SWT.PUSH);
        clearFinishedItem.setToolTipText("Remove all finished operations");
        // The null check matters: when no view exists yet, the item starts disabled instead of
        // failing.
        clearFinishedItem.setEnabled(getOperationsView() != null && !getOperationsView().isEmpty());
        clearFinishedItem.setImage(ImageRegistry.getImage(IconName.BroomMultiple));
        clearFinishedItem.addSelectionListener(new ClearButtonListener(this));
        layoutToolBar();

        popOutItem = new ToolItem(toolBar, SWT.PUSH);
        popOutItem.setToolTipText("Pop out into full tab");
        popOutItem.setImage(ImageRegistry.getImage(IconName.OpenInTab));
        popOutItem.addSelectionListener(new SyncSelectionListener(this));
        layoutToolBar();

        removeOneItem.addSelectionListener(new DeleteSelectionListener(this));
    }

    @Override
    public void initControls() {
        // The view must exist before the async block and the listeners below, since they all
        // dereference operationsView.
        createOperationsView(getWrapper());
        // Background colours are applied later on the UI thread through asyncExec, after this
        // setup call has returned.
        operationsView.getDisplay().asyncExec(() -> {
            SwtUtils.applyBackground(headerBar, ThemeRegistry.getPanelBackground());
            SwtUtils.applyBackground(getTitleBar(), ThemeRegistry.getPanelBackground());
            SwtUtils.applyBackground(titleLabel, ThemeRegistry.getPanelBackground());
            SwtUtils.applyBackground(getToolbarBar(), ThemeRegistry.getPanelBackground());
            SwtUtils.applyBackground(toolBar, ThemeRegistry.getPanelBackground());
            SwtUtils.applyBackgroundToChildren(toolBar, ThemeRegistry.getPanelBackground(), new Class[]{ToolBar.class});
            SwtUtils.applyBackground(operationsView, Theme.getColor("primary-background",
                    Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });
        operationsView.addOperationListener(new OperationsViewListener(this));
        getOperationsModel().addListener(new ButtonStateListener(this));
        // When an operation finishes, cancel is disabled and, if an operation is selected, the
        // status log item is enabled; the disposal check skips both once the toolbar item is gone.
        operationsView.addFinishedCallback(() -> {
            if (!SwtUtils.isDisposed(cancelItem)) {
                SwtUtils.runOnDisplay(() -> cancelItem.setEnabled(false));
                SwtUtils.runOnDisplay(() -> getSelectedOperation().ifPresent(operation -> statusLogItem.setEnabled(true)));
            }
        });
    }

    public OperationsView createOperationsView(Composite parent) {
        // Every operation this consumer receives has its connection selected in the main window's
        // connection tree.
        operationsModel = new TaskService((Consumer<Operation>) operation ->
                AppWindow.getInstance().getConnectionTree().select(operation.getConnection()));
        operationsModel.addListener(new MouseUpListener(this));
        operationsView = new OperationsView(parent, operationsModel);
        operationsView.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        // Model and view reference each other: the view is built with the model, then attached to
        // it.
        operationsModel.attachView(operationsView);
        // Only a cleared selection is handled here, by disabling the four selection-dependent
        // items; enabling them is not done in this listener.
        operationsView.addSelectionChangedListener(event -> {
            if (operationsView.getSelectedOperation() == null) {
                cancelItem.setEnabled(false);
                statusLogItem.setEnabled(false);
                revealItem.setEnabled(false);
                removeOneItem.setEnabled(false);
            }
        });
        return operationsView;
    }

    /**
     * Wraps the view's nullable selection so callers can use ifPresent, as CancelOperationListener
     * does.
     */
    public Optional<Operation> getSelectedOperation() {
        return Optional.ofNullable(operationsView.getSelectedOperation());
    }

    public Optional<Operation> getFocusedOperation() {
        return Optional.ofNullable(operationsView.getFocusedOperation());
    }

    public TaskService getOperationsModel() {
        return operationsModel;
    }

    public OperationsView getOperationsView() {
        return operationsView;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setVisible(boolean visible) {
        // A disposed view is rebuilt through initControls before showing, which also creates a new
        // TaskService and registers the listeners again.
        if (operationsView.isDisposed())
            initControls();
        super.setVisible(visible);
    }

    @Override
    public int[] getAreaCache() {
        // Stored weights take precedence; the superclass cache is returned only when no entry
        // exists under sizeKey.
        return AppPreferences.getInstance().getPaneSizes().get(sizeKey, super.getAreaCache());
    }

    @Override
    public void setAreaCache(int[] weights) {
        super.setAreaCache(weights);
        // Each call writes the weights and saves preferences at once; SidebarComposite calls this
        // after resizes of the lower split area.
        AppPreferences.getInstance().getPaneSizes().put(sizeKey, weights);
        AppPreferences.getInstance().save();
    }

    private boolean acceptOperation(Operation operation) {
        return getOperationsView().contains(operation);
    }


}
