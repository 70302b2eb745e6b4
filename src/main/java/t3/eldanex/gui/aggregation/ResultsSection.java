package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewType;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.docsview.liveview.LiveCursorView;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutTable;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.preferences.AppPreferences;
import t3.utils.query.AggregateQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A pane of the aggregation editor that shows documents an aggregation returned: the input or
 * the output of a stage, or the output of the whole pipeline. Until it is run it shows a message
 * ({@link #getTitle()}) that says how to run it; its run button runs the callback.
 * <p>
 * The subclass hooks ({@link #getTitle()}, {@link #configureMenu}, {@link #applyLayout()}) are
 * called once the subclass constructor has finished, so they may use the subclass's fields.
 */
public abstract class ResultsSection extends Composite {

    protected final AggregationHost host;
    protected final PipelineStage stageEntry;
    /**
     * Runs the section's query again; null for none.
     */
    final Runnable callback;
    private final Runnable collapseCallback;
    protected final ContainerTabItem tabItem;

    private int paneStyle;
    private ExecutionState executionState = ExecutionState.ExecutionPlaceholder;
    private final ShortcutTable shortcuts = new ShortcutTable();

    private Label titleLabel;
    private ToolItem runItem;
    private Composite body;
    private StackLayout bodyLayout;
    private Label messageLabel;
    private LiveCursorView docsView;

    protected ResultsSection(Composite parent, AggregationHost host, PipelineStage stageEntry, int paneStyle,
                             Runnable callback, Runnable collapseCallback, ContainerTabItem tabItem) {
        super(parent, SWT.NONE);
        this.host = host;
        this.stageEntry = stageEntry;
        this.paneStyle = paneStyle;
        this.callback = callback;
        this.collapseCallback = collapseCallback;
        this.tabItem = tabItem;

        createHeader();
        createBody();
        getDisplay().asyncExec(this::initSection);
    }

    private void createHeader() {
        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        header.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());

        titleLabel = new Label(header, SWT.NONE);
        titleLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());

        ToolBar toolBar = new ToolBar(header, SWT.FLAT);
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(ImageRegistry.getImage(IconName.Run));
        runItem.setToolTipText("Run");
        runItem.addSelectionListener(new RunCallbackHandler(this));
        if (collapseCallback != null) {
            ToolItem collapseItem = new ToolItem(toolBar, SWT.PUSH);
            collapseItem.setImage(ImageRegistry.getImage(IconName.CollapseUp));
            collapseItem.setToolTipText("Collapse");
            collapseItem.addSelectionListener(new RunnableSelectionListener(new RunnableHolder(collapseCallback)));
        }
    }

    private void createBody() {
        body = new Composite(this, SWT.NONE);
        body.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        bodyLayout = new StackLayout();
        body.setLayout(bodyLayout);

        messageLabel = new Label(body, SWT.CENTER | SWT.WRAP);
        bodyLayout.topControl = messageLabel;

        messageLabel.addListener(SWT.MouseDown, e -> onSelected());
    }

    /**
     * The section's shortcuts and selection work in every control of the documents view.
     */
    private void listenTo(Control control) {
        control.addListener(SWT.FocusIn, e -> onSelected());
        control.addListener(SWT.KeyDown, e -> {
            if (e.doit && shortcuts.dispatchKey(e.keyCode, e.stateMask)) {
                e.doit = false;
            }
        });
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                listenTo(child);
            }
        }
    }

    /**
     * The documents view of the last run, or null before the first.
     */
    public DocsView getDocsView() {
        return docsView;
    }

    private void initSection() {
        if (isDisposed()) {
            return;
        }
        applyLayout();
        configureMenu(shortcuts);
        messageLabel.setText(getTitle());
        layout(true, true);
    }

    // ------------------------------------------------------------------ subclass hooks

    /**
     * The message shown until the section is run.
     */
    protected abstract String getTitle();

    protected PipelineStage getStageEntry() {
        return stageEntry;
    }

    /**
     * Adds the section's keyboard shortcuts; by default the one that runs the full pipeline.
     */
    protected void configureMenu(ShortcutTable bindings) {
        bindings.createForBinding(CommandId.AGGREGATION_RUN_PIPELINE).bindRunnable(host::runPipeline);
    }

    /**
     * Called when the user clicks into the section.
     */
    protected void onSelected() {
    }

    /**
     * Sets the section's layout; by default a plain grid without margins.
     */
    protected void applyLayout() {
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
    }

    // ------------------------------------------------------------------ appearance

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * The side of the split the section is on: SWT.LEFT, SWT.RIGHT, SWT.TOP or SWT.BOTTOM, 0 for
     * a section alone.
     */
    public void setPaneStyle(int paneStyle) {
        this.paneStyle = paneStyle;
        titleLabel.setAlignment(paneStyle == SWT.RIGHT ? SWT.RIGHT : SWT.LEFT);
        layout(true);
    }

    /**
     * The background of the results sections and of the bars that stand for collapsed ones.
     */
    public static Color getBackgroundColor() {
        return Theme.getColor("results-background", Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }

    // ------------------------------------------------------------------ results

    public ExecutionState getExecutionState() {
        return executionState;
    }

    /**
     * Enables the run button; a section of a stage that is out of the pipeline cannot run.
     */
    public void setExecutionEnabled(boolean enabled) {
        runItem.setEnabled(enabled);
    }

    /**
     * Shows that the query is running, then runs the callback once the message is painted.
     */
    public void displayDataThen(OpenConnection cnn, Runnable then) {
        executionState = ExecutionState.Running;
        showMessage("Running...");
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                then.run();
            }
        });
    }

    /**
     * Clears the documents shown and shows the run message again.
     */
    public void displayData(OpenConnection cnn) {
        executionState = ExecutionState.ExecutionPlaceholder;
        if (docsView != null) {
            docsView.dispose();
            docsView = null;
        }
        showMessage(getTitle());
    }

    /**
     * Shows the documents of the cursor, a page at a time.
     */
    public void displayCursor(OpenConnection cnn, MongoCursor cursor, Duration queryTime, AggregateQuery query,
                              AggregateQuery modifiedQuery) {
        if (!cursor.hasNext()) {
            cursor.close();
            executionState = ExecutionState.NoResults;
            if (docsView != null) {
                docsView.dispose();
                docsView = null;
            }
            showMessage("No documents (" + queryTime.toMillis() + " ms)");
            return;
        }
        executionState = ExecutionState.Results;
        setToolTipText(queryTime.toMillis() + " ms");
        if (docsView != null) {
            docsView.dispose();
        }
        docsView = new CursorResultsView(body, query, modifiedQuery, cursor);
        docsView.setConnection(cnn);
        listenTo(docsView);
        bodyLayout.topControl = docsView;
        body.layout(true);
    }

    private void showMessage(String message) {
        messageLabel.setText(message == null ? "" : message);
        bodyLayout.topControl = messageLabel;
        body.layout(true);
    }

    /**
     * The documents of a run, paged from its cursor.
     */
    private static class CursorResultsView extends LiveCursorView {
        CursorResultsView(Composite parent, AggregateQuery query, AggregateQuery modifiedQuery, MongoCursor cursor) {
            super(parent, DocsViewType.DEFAULT, query, modifiedQuery, cursor, AppWindow.getInstance().getWindowContext(),
                    AppPreferences.getInstance().getDefaultResultView(), null, AppPreferences.getInstance().getPageSize(),
                    Feature.AGGREGATION_EDITOR);
            setExportEnabled(true);
        }
    }
}
