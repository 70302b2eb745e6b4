/*
 * Hosts the visual explain diagram inside a CTabFolder tab. explain cancels any running request,
 * remembers the query and runs it through the session controller; the result arrives on the UI
 * thread and is drawn by an ExplainController, unless the tab was disposed or a newer query took
 * over. Widgets are built lazily by refreshPlan and differ by ExplainMode: profiler mode gets an
 * info icon and summary label, other modes a toolbar to run a full explain or view the raw JSON.
 * After a planner-only explain, a one-time notice waits until the tab is selected.
 */
package t3.utils.plan.ui;

import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.analytics.Analytics;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.MongoDocumentController;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.diagnostics.NotificationStyle;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.plan.ExplainOptions;
import t3.utils.query.AggregateQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ProgressPanel;
import t3.utils.widgets.SwtUtils;
import t3.utils.explain.ui.ExplainMode;

public class ExplainTab extends Composite {

    /**
     * Session controller that runs and cancels explain requests.
     */
    private final MongoDocumentController documentController;

    /**
     * Package-private so RunFullExplainListener can rerun the same query; it is also the identity
     * used to drop stale results.
     */
    t3.utils.query.CursorQuery query = null;

    /**
     * Handle of the request in flight, null when none; cancelExplain uses it.
     */
    private DocumentHandle handle = null;

    private t3.utils.plan.ExplainResult result = null;

    private ExplainController explainController = null;

    private ToolBar toolBar;

    private ToolItem runFullItem;

    private ToolItem viewJsonItem;

    private Composite progressPanel = null;

    private ExplainMode mode;

    private Composite headerArea;

    private Label infoIcon;

    private Label summaryLabel;

    private Composite planArea;

    /**
     * Set after a planner-only explain and cleared once the notice dialog has been shown.
     */
    private boolean plannerNoticePending = false;

    public ExplainTab(Composite parent, ExplainMode mode) {
        super(parent, 0);
        this.documentController = AppWindow.getInstance().getWindowContext().getSession();
        // Needs the parent chain already in place: throws IllegalArgumentException when no
        // CTabFolder is above this composite.
        this.registerTabListener();
        this.configureLayout();
        this.mode = mode;
    }

    /**
     * Builds the header, plan area and progress panel only when the header is missing or disposed,
     * so later calls from tab selection and explain do nothing.
     */
    final void refreshPlan() {
        if (SwtUtils.isNullOrDisposed(this.headerArea)) {
            // Redraw is suspended while the children are added, and the finally block turns it
            // back on even if creation throws.
            this.setRedraw(false);

            try {
                this.createHeaderArea();
                this.createPlanArea();
                // Created after the plan area so the grid layout places it below; it must exist
                // before hideProgressPanel runs.
                this.createProgressPanel();
                this.hideProgressPanel();
                this.layout();
            } finally {
                this.setRedraw(true);
            }

        }
    }

    public CTabFolder findTabFolder() {
        Control parent;
        // Walks up the parent chain until a CTabFolder is found, and returns null once it passes
        // the top-level control.
        for (parent = this.getParent(); !(parent instanceof CTabFolder); parent = parent.getParent()) {
            if (parent == null) {
                return null;
            }
        }

        return (CTabFolder) parent;
    }

    private boolean isTabSelected() {
        CTabFolder tabFolder = this.findTabFolder();
        CTabItem selectedItem = tabFolder.getSelection();
        return selectedItem.getControl() == this;
    }

    private void registerTabListener() {
        CTabFolder tabFolder = this.findTabFolder();
        if (tabFolder == null) {
            throw new IllegalArgumentException("this widget is supposed to be placed on a tab");
        } else {
            TabSelectionListener listener = new TabSelectionListener(this);
            tabFolder.addSelectionListener(listener);
            // Removing the listener on dispose keeps the folder from calling into a disposed tab.
            this.addDisposeListener((event) -> {
                tabFolder.removeSelectionListener(listener);
            });
        }
    }

    private void configureLayout() {
        this.setLayoutData(GridDataBuilder.create().align(4, 4).span(1, 1).grab(true, true).build());
        this.setLayout(GridLayoutBuilder.create().build());
    }

    private void startLoading() {
        this.showProgressPanel();
        // Toolbar items exist only outside QUERY_PROFILER mode and after refreshPlan; both are
        // created together, so checking one covers both.
        if (this.runFullItem != null) {
            this.runFullItem.setEnabled(false);
            this.viewJsonItem.setEnabled(false);
        }
    }

    public void showExplain(t3.utils.plan.ExplainResult result) {
        // Without the VISUAL_EXPLAIN feature nothing is built or shown.
        if (!AppInfo.checkFeature(this.getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }

        this.refreshPlan();
        this.applyResult(result);
    }

    /**
     * Buttons stay enabled when either the new or the previous result exists. Example: cancelling
     * with a null result after an earlier success leaves them enabled, so the old JSON can still
     * be viewed.
     */
    private void updateActions(t3.utils.plan.ExplainResult result) {
        this.hideProgressPanel();
        boolean enabled = result != null || this.result != null;
        if (this.runFullItem != null) {
            this.runFullItem.setEnabled(enabled);
            this.viewJsonItem.setEnabled(enabled);
        }
    }

    /**
     * Never shown in QUERY_PROFILER mode, and aggregate queries clear the pending flag instead of
     * setting it.
     */
    public void maybeShowPlannerNotice() {
        if (this.mode == ExplainMode.QUERY_PROFILER) {
            return;
        }

        this.plannerNoticePending = !(this.query instanceof AggregateQuery);
        this.queuePlannerNotice();
    }

    /**
     * Also called from TabSelectionListener, so a notice raised while another tab was visible
     * appears when this tab is selected.
     */
    final void queuePlannerNotice() {
        if (this.plannerNoticePending && this.isTabSelected()) {
            this.getDisplay().syncExec(this::showPlannerNotice);
        }
    }

    private void showPlannerNotice() {
        DialogUtils.showRememberable(this.getShell(), "Explain query", "The explain diagram is currently in \"query planner\" mode, without runtime statistics.\n\nTo run the full explanation of the query, click the light bulb icon in the toolbar of the \"Explain\" tab.", 2, "explain_run_full", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
        // Cleared only after the dialog returns, so the notice appears once per planner-only
        // explain.
        this.plannerNoticePending = false;
    }

    private void createProgressPanel() {
        // Prepares this composite before the ProgressPanel is added as a child; the panel's cancel
        // action is cancelExplain.
        SwtUtils.prepareForChild(this);
        this.progressPanel = new ProgressPanel(this, 0, true, false, this::cancelExplain);
        this.progressPanel.setLayoutData(GridDataBuilder.create().span(1, 1).align(4, 1024).build());
    }

    private void showProgressPanel() {
        this.progressPanel.setVisible(true);
    }

    private void hideProgressPanel() {
        this.progressPanel.setVisible(false);
    }

    private void createHeaderArea() {
        this.headerArea = new Composite(this, 0);
        this.headerArea.setLayoutData(GridDataBuilder.create().align(4, 16777216).grab(true, false).build());
        this.headerArea.addPaintListener((event) -> {
            SwtUtils.drawBorder(event.gc, this.headerArea, false, true, false, false);
        });
        // QUERY_PROFILER mode builds a coloured info row with an icon and a summary label and no
        // toolbar; showSummary depends on those labels.
        if (this.mode == ExplainMode.QUERY_PROFILER) {
            this.headerArea.setLayout(GridLayoutBuilder.create().columns(2).spacing(5, -1).margins(5, 5, 5, 6).build());
            this.headerArea.setBackground(NotificationStyle.INFO.getBackgroundColor());
            this.infoIcon = new Label(this.headerArea, 0);
            this.infoIcon.setImage(ImageRegistry.getImage(IconName.Info));
            this.infoIcon.setBackground(NotificationStyle.INFO.getBackgroundColor());
            this.summaryLabel = new Label(this.headerArea, 0);
            this.summaryLabel.setText("");
            this.summaryLabel.setBackground(NotificationStyle.INFO.getBackgroundColor());
        } else {
            this.headerArea.setLayout(GridLayoutBuilder.create().margins(5, 5, 5, 6).build());
            // Other modes get a toolbar whose two items start disabled until updateActions sees a
            // result.
            this.toolBar = (ToolBar) t3.utils.widgets.WidgetFactory2.TOOLBAR.create(this.headerArea);
            this.toolBar.setLayoutData(GridDataBuilder.create().align(4, 16777216).grab(true, false).build());
            this.runFullItem = new ToolItem(this.toolBar, 8);
            this.runFullItem.setImage(ImageRegistry.getImage(IconName.ExplainFull));
            this.runFullItem.setEnabled(false);
            this.runFullItem.setText("Run full explain");
            this.runFullItem.setToolTipText("Run full explain");
            this.runFullItem.addSelectionListener(new RunFullExplainListener(this));
            this.viewJsonItem = new ToolItem(this.toolBar, 8);
            this.viewJsonItem.setImage(ImageRegistry.getImage(IconName.DocumentView));
            this.viewJsonItem.setText("View JSON");
            this.viewJsonItem.setToolTipText("View original JSON document");
            this.viewJsonItem.setEnabled(false);
            this.viewJsonItem.addSelectionListener(new ViewJsonListener(this));
        }
    }

    private void createPlanArea() {
        this.planArea = new Composite(this, 0);
        this.planArea.setLayoutData(GridDataBuilder.create().align(4, 4).span(1, 1).grab(true, true).build());
        this.planArea.setLayout(GridLayoutBuilder.create().build());
        // The controller builds its stage widget inside planArea and disposes it together with
        // that composite.
        this.explainController = new ExplainController(this.planArea);
    }

    /**
     * Does nothing when the plan area is missing or disposed, for example before refreshPlan.
     */
    public void hideSummary() {
        if (!SwtUtils.isNullOrDisposed(this.planArea)) {
            this.planArea.setVisible(false);
            // Laying out the parent with all descendants applies the visibility change.
            this.planArea.getParent().layout(true, true);
        }
    }

    /**
     * Requires refreshPlan in QUERY_PROFILER mode, since summaryLabel and infoIcon are created
     * only there.
     */
    public void showSummary(String summary, Color backgroundColor) {
        this.planArea.setVisible(true);
        this.planArea.getParent().layout(true, true);
        this.headerArea.setBackground(backgroundColor);
        this.summaryLabel.setBackground(backgroundColor);
        this.infoIcon.setBackground(backgroundColor);
        // The warning background gets the yellow warning icon; any other colour falls back to the
        // blue info icon.
        if (NotificationStyle.WARNING.getBackgroundColor().equals(backgroundColor)) {
            this.infoIcon.setImage(ImageRegistry.getImage(IconName.WarningYellowBackground));
        } else {
            this.infoIcon.setImage(ImageRegistry.getImage(IconName.InfoBlueBackground));
        }

        this.summaryLabel.setForeground(Display.getCurrent().getSystemColor(2));
        this.summaryLabel.setText(summary);
        this.headerArea.layout(true, true);
    }

    /**
     * Opens the raw document of the last result, and does nothing before a result exists.
     */
    protected void openResult() {
        if (!AppInfo.checkFeature(this.getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }

        if (this.result != null) {
            SwtUtils.showDocument(this.getShell(), this.result.getDocument());
        }
    }

    public void explain(t3.utils.query.CursorQuery query, t3.utils.plan.ExplainOptions options) {
        if (!AppInfo.checkFeature(this.getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }

        this.refreshPlan();
        // A request still in flight is cancelled before the query is replaced.
        this.cancelExplain();
        this.query = query;
        this.runExplain(options);
    }

    private void runExplain(t3.utils.plan.ExplainOptions options) {
        this.startLoading();
        // Captured so the callback can tell whether a newer explain has replaced this query.
        t3.utils.query.CursorQuery targetQuery = this.query;
        // The callback is delivered through asyncExec, so it runs on the UI thread; analytics
        // record success or failure even when the tab is already disposed.
        this.handle = this.documentController.explain(targetQuery, options, this.getShell().getDisplay()::asyncExec, (BiConsumer<t3.utils.plan.ExplainResult, Throwable>) (result, exception) -> {
            if (exception == null) {
                Analytics.INSTANCE.logExplainExecuted(options);
            } else {
                Analytics.INSTANCE.logExplainFailed(options);
            }

            if (!this.isDisposed()) {
                // Results for a query that is no longer current are dropped by identity
                // comparison.
                if (targetQuery == this.query) {
                    this.updateActions(result);
                    if (exception != null) {
                        // A failure caused by InterruptedException is dropped silently; any other
                        // failure opens an error dialog.
                        if (!(exception.getCause() instanceof InterruptedException)) {
                            DialogUtils.showError(this.getShell(), "Explain failed", "Failed to determine query execution plan", exception);
                        }

                    } else {
                        this.applyResult(result);
                        // Only a QUERY_PLANNER run raises the notice here.
                        if (options == ExplainOptions.QUERY_PLANNER) {
                            this.maybeShowPlannerNotice();
                        }

                    }
                }
            }
        });
    }

    /**
     * No-op when nothing is running; otherwise the request is cancelled and the buttons are reset
     * from the previous result.
     */
    private void cancelExplain() {
        if (this.handle == null) {
            return;
        }
        this.documentController.cancel(this.handle);
        this.updateActions((t3.utils.plan.ExplainResult) null);
        this.handle = null;
    }

    /**
     * Requires explainController from refreshPlan; the result is stored first so openResult and
     * updateActions see it.
     */
    private void applyResult(t3.utils.plan.ExplainResult result) {
        this.result = result;
        this.explainController.showPlan(result);
    }
}
