/*
 * Tab that works out whether restoring a history action would conflict with live data. scan builds
 * a batch job with preview off, runs it as a BatchExecution and shows a spinner; ConflictView then
 * calls showConflicts, which shows either a success panel stamped with the current time or a
 * comparison view of the conflicting documents. A StackLayout switches between the prompt,
 * spinner, success and conflict pages, and the running execution is kept in the inherited scan
 * field so it can be cancelled.
 */
package app.history.ui.conflicts;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.diff.view.CompareView;
import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcherList;
import t3.purge.HistorySet;
import app.update.model.ActionId;
import t3.app.storage.record.ChangeType;
import t3.history.batch.BatchExecution;
import t3.history.batch.BatchJob;
import t3.history.batch.BatchJobBuilder;
import app.history.ui.ActionState;
import app.history.ui.HistoryRow;
import vault.store.StoreException;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsViewMode;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;

public class ConflictsTab extends ScanTab {

    /**
     * Only one child of this composite is visible at a time: whichever is topControl.
     */
    private final StackLayout stack = new StackLayout();
    private final Composite conflictPanel;
    private final Composite scanPanel;
    private final Composite safePanel;
    /**
     * Assigned in createSafePanel and rewritten by showTimestamp each time a scan finds no
     * conflicts.
     */
    private Label safeLabel;
    /**
     * Replaced on every showConflicts call, with the previous view disposed first.
     */
    private CompareView conflictView;
    private final ContainerTabItem options;

    /**
     * The options tab item is passed to each new ConflictView through setCallbacks.
     */
    public ConflictsTab(ControlTabFolder parent, int style, OpenConnection provider, String collectionName, String key, ContainerTabItem options) {
        super(parent, style, provider, collectionName, key);
        setLayout(stack);
        this.options = options;

        // createSafePanel assigns safeLabel and fills it, so it must run before any other
        // showTimestamp call.
        scanPanel = createScanPanel(this);
        safePanel = createSafePanel(this);
        conflictPanel = createConflictPanel(this);

        // The tab starts on the prompt page asking for an action to be selected.
        stack.topControl = conflictPanel;

        // The tab item is added to the parent folder but, unlike in PreviewTab, not selected.
        CTabItem item = SwtUtils.createTabItem(parent, SWT.NONE);
        item.setText("Calculate restore conflicts");
        item.setControl(this);
    }

    @Override
    public void showPanel() {
        showPage(conflictPanel, stack);
    }

    public boolean isScanning() {
        return scan != null && scan.isRunning();
    }

    public void cancelScan() {
        if (scan != null && scan.isRunning()) {
            scan.cancel();
        }
    }

    @Override
    public CompletableFuture<BatchJob> scan(HistoryRow action) throws StoreException {
        // A new scan cancels any running one first, so only the latest execution is held in scan.
        if (isScanning()) {
            scan.cancel();
        }

        showPage(scanPanel, stack);
        spinner.startAnimation();

        // Both sides load the same collection and key with empty filter strings; the local options
        // here is a ComparisonConfig and hides the options tab item field.
        CollectionConfig leftLoad = new CollectionConfig(provider.getId(), collectionName, key, "{}", "{}");
        CollectionConfig rightLoad = new CollectionConfig(provider.getId(), collectionName, key, "{}", "{}");

        ComparisonConfig options = new ComparisonConfig(
                leftLoad, rightLoad, true, new FieldMatcherList(), CompareMode.ALL_FIELDS,
                new FieldMatcherList(), new FieldMatcherList()
        );

        // The action id and its ChangeType come from the selected row's entry; the ChangeType goes
        // to the builder as the job's meta.
        ActionId actionId = action.entry.getAction();
        ChangeType restoreMode = action.entry.getMeta();

        // Preview is off here; this is the only builder call that differs from the job PreviewTab
        // builds.
        BatchJob batchJob = new BatchJobBuilder()
                .withConnection(provider)
                .withMeta(restoreMode)
                .withAction(actionId)
                .withPreview(false)
                .withConfig(options)
                .build();

        // Keeping the execution in scan lets isScanning, cancelScan and reload reach it; the
        // returned future yields the BatchJob when the scan ends.
        scan = new BatchExecution(batchJob);
        return scan.start();
    }

    /**
     * Shows conflicts of the action
     */
    public void showConflicts(BatchJob batchJob, HistoryRow action) {
        // ConflictView calls this through SwtUtils.runAsync once the scan has finished, so there
        // it runs on the UI thread.
        try {
            // The old view is disposed and a new one built for this job even when the job turns
            // out to have no conflicts.
            if (conflictView != null) conflictView.dispose();
            conflictView = new ConflictView(this, this, DocsViewMode.DEFAULT, provider, true, true, batchJob, action);
            conflictView.setCallbacks(options);

            HistorySet historySet = batchJob.getHistory();
            ChangeType mode = batchJob.getMeta();
            ComparisonConfig config = batchJob.getConfig();
            CollectionConfig modifiedVersion = config.getTargetConfig();

            // An empty version set is treated as no conflicts: the row's state becomes
            // NO_CONFLICTS, the success text gets the current time and the safe page is shown.
            if (historySet.getVersion().isEmpty()) {
                action.state = ActionState.NO_CONFLICTS;
                showTimestamp();
                showPage(safePanel, stack);
            } else {
                action.state = ActionState.CONFLICTS_EXIST;
                // Entries are filled before the sorted and filtered entries are read below, the
                // same order PreviewTab uses.
                historySet.fillEntries();

                conflictView.setConnection(provider);
                conflictView.setEntries(historySet.getSortedEntries());
                // The left label depends on the job's meta: Update compares a virtual document of
                // history plus live data, any other mode compares plain collection history; the
                // right side is always the target collection.
                if (mode == ChangeType.Update) {
                    conflictView.setLabels("Virtual document (Collection History + Live data)", modifiedVersion.getCollectionName());
                } else {
                    conflictView.setLabels("Collection History", modifiedVersion.getCollectionName());
                }
                conflictView.setConfig(config);
                conflictView.setFilteredEntries(historySet.getFiltered());
                conflictView.setComparisonSet(historySet.getVersion());
                // Rows are loaded starting from index 0, and only then is the view brought to the
                // top of the stack.
                conflictView.reloadRows(0);
                showPage(conflictView, stack);
            }
        } catch (StoreException ex) {
            // StoreException is checked, so it is rethrown wrapped in CompletionException for
            // callers to handle as an unchecked failure.
            throw new CompletionException(ex);
        }
    }

    /**
     * Creates a conflict panel
     * @return composite the panel
     */
    private Composite createConflictPanel(Composite parent) {
        // The vertical bar requested with SWT.V_SCROLL is created but then hidden below.
        Composite bottomPanel = new Composite(parent, SWT.NONE | SWT.V_SCROLL);
        bottomPanel.setLayout(GridLayoutBuilder.createEmpty().build());
        bottomPanel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        bottomPanel.getVerticalBar().setVisible(false);

        // Empty labels above and below grab the spare height, which keeps the icon and message in
        // the vertical middle.
        new Label(bottomPanel, SWT.NONE).setLayoutData(GridDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());

        Label icon = new Label(bottomPanel, SWT.NONE);
        icon.setImage(ImageRegistry.get(IconName.Info));
        icon.setLayoutData(GridDataBuilder.createLabel()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(true, false).build());
        icon.setAlignment(SWT.CENTER);

        Label messageLabel = new Label(bottomPanel, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.createLabel().alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false).build());
        messageLabel.setText("Please select an action from the list to see conflicts.");
        messageLabel.setAlignment(SWT.CENTER);

        new Label(bottomPanel, SWT.NONE).setLayoutData(GridDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());
        return bottomPanel;
    }

    /**
     * Composite with a message that will be shown when there is no conflicts between live and history data
     * @return composite the panel
     */
    private Composite createSafePanel(Composite parent) {
        Composite bottomPanel = new Composite(parent, SWT.NONE);
        bottomPanel.setLayout(GridLayoutBuilder.create()
                .numColumns(1)
                .makeColumnsEqualWidth(false)
                .spacing(0, 0).margin(0, 0).padding(0, 0, 0, 0).build());
        bottomPanel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        new Label(bottomPanel, SWT.NONE).setLayoutData(GridDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());

        Label icon = new Label(bottomPanel, SWT.WRAP);
        icon.setImage(ImageRegistry.get(IconName.Success));
        icon.setLayoutData(GridDataBuilder.createLabel().alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false).build());

        // safeLabel is assigned before showTimestamp runs because that method writes straight to
        // it.
        safeLabel = new Label(bottomPanel, SWT.WRAP);
        safeLabel.setLayoutData(GridDataBuilder.createLabel().hint(-1, 10).alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false).build());
        showTimestamp();
        safeLabel.setAlignment(SWT.CENTER);

        new Label(bottomPanel, SWT.NONE).setLayoutData(GridDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());
        return bottomPanel;
    }

    private void showTimestamp() {
        // Uses the local clock and the default locale's medium date-time style, so the text shows
        // when this method ran, not when the scan started.
        LocalDateTime dateTime = LocalDateTime.now();
        String formatted = dateTime.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
        safeLabel.setText("No restore conflicts found as of " + formatted +
                ".\nThis action is safe to restore.");
    }

    /**
     * Runnables go into the completionListeners list inherited from ScanTab, separate from the
     * Consumer listeners that receive finished jobs.
     */
    public void addCompletionListener(Runnable listener) {
        completionListeners.add(listener);
    }

    @Override
    protected String getBusyMessage() {
        // Shown under the spinner while a conflict scan runs.
        return "Calculating restore conflicts. Please wait, this may take a while.";
    }
}
