/*
 * Tab that previews what restoring a history action would change. scan builds a batch job with
 * preview on and runs it while a spinner shows; PreviewView then calls showPreview, which puts the
 * before and after documents in a comparison view. loadChanges is a separate path that reads
 * stored delete records for an action from the encrypted cache and lists them as commands in a
 * value-search grid. A StackLayout switches between the prompt, spinner, grid and comparison
 * pages.
 */
package app.history.ui.conflicts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import app.diff.view.CompareView;
import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcherList;
import app.eldanex.gui.AppWindow;
import t3.purge.HistorySet;
import app.update.model.ActionId;
import t3.app.storage.record.ChangeType;
import t3.history.batch.BatchExecution;
import t3.history.batch.BatchJob;
import t3.history.batch.BatchJobBuilder;
import t3.restore.format.RawDocumentParser;
import app.history.ui.HistoryRow;
import t3.app.storage.record.delete.DeleteRecord;
import vault.store.EncryptedCache;
import vault.store.StoreException;
import t3.utils.stream.CommandBuilder;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsTreeModel;
import app.utils.docsview.DocsViewMode;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;

public class PreviewTab extends ScanTab {

    private final StackLayout stack;
    private final Composite emptyPanel;
    private final Composite scanPanel;
    private final DocsTreeModel previewGrid;
    /**
     * Source of the stored delete records read by loadChanges.
     */
    private final EncryptedCache changeSource;
    /**
     * Rebuilt by each showPreview call, with the previous instance disposed first.
     */
    private CompareView previewView;
    private final ContainerTabItem options;

    public PreviewTab(ControlTabFolder parent, int style, OpenConnection provider, String collectionName, EncryptedCache changeSource, String key, ContainerTabItem options) {
        super(parent, style, provider, collectionName, key);
        this.changeSource = changeSource;
        stack = new StackLayout();
        setLayout(stack);
        this.options = options;

        scanPanel = createScanPanel(this);

        // The grid is built once and reused by every loadChanges call; the options tab item wires
        // its callbacks.
        previewGrid = createPreviewGrid(this);
        previewGrid.setCallbacks(options);

        emptyPanel = createEmptyPanel(this);

        // The tab opens on the prompt page asking for an action.
        stack.topControl = emptyPanel;

        CTabItem item = SwtUtils.createTabItem(parent, SWT.NONE);
        item.setText("Action preview");
        item.setControl(this);
        // SWT does not fire Selection when setSelection is called from code, so the folder's
        // listeners are notified by hand with an empty Event.
        parent.setSelection(item);
        parent.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public void showPanel() {
        showPage(emptyPanel, stack);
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
        // Any running scan is cancelled so only the newest execution is held in scan.
        if (isScanning()) {
            scan.cancel();
        }

        showPage(scanPanel, stack);
        spinner.startAnimation();

        // Both sides use the same collection and key with empty filter strings; the local options
        // is a ComparisonConfig and hides the options tab item field.
        CollectionConfig leftLoad = new CollectionConfig(provider.getId(), collectionName, key, "{}", "{}");
        CollectionConfig rightLoad = new CollectionConfig(provider.getId(), collectionName, key, "{}", "{}");

        ComparisonConfig options = new ComparisonConfig(
                leftLoad, rightLoad, true, new FieldMatcherList(), CompareMode.ALL_FIELDS,
                new FieldMatcherList(), new FieldMatcherList()
        );

        ActionId actionId = action.entry.getAction();
        ChangeType restoreMode = action.entry.getMeta();

        // Preview is on; this is the only builder call that differs from the job ConflictsTab
        // builds.
        BatchJob batchJob = new BatchJobBuilder()
                .withConnection(provider)
                .withMeta(restoreMode)
                .withAction(actionId)
                .withPreview(true)
                .withConfig(options)
                .build();

        // The returned future yields the BatchJob; PreviewView handles both success and failure of
        // it.
        scan = new BatchExecution(batchJob);
        return scan.start();
    }

    /**
     * Shows preview of the action
     */
    public void showPreview(BatchJob batchJob, HistoryRow action) {
        // PreviewView calls this through SwtUtils.runAsync, so there it runs on the UI thread.
        try {
            // Each call disposes the previous view and builds a new one for this job.
            if (previewView != null) previewView.dispose();
            previewView = new PreviewView(this, this, DocsViewMode.DEFAULT,
                    provider, true, true, batchJob, action);
            previewView.setCallbacks(options);

            ComparisonConfig config = batchJob.getConfig();
            HistorySet historySet = batchJob.getHistory();

            // Read and filter data
            historySet.fillEntries();

            previewView.setConnection(provider);
            previewView.setEntries(historySet.getSortedEntries());
            // No comparison set is given and no row state is changed; the view is shown whatever
            // the job holds, even with no entries.
            previewView.setLabels("Before", "After");
            previewView.setConfig(config);
            previewView.setFilteredEntries(historySet.getFiltered());
            previewView.reloadRows(0);
            showPage(previewView, stack);
        } catch (StoreException ex) {
            throw new CompletionException(ex);
        }
    }

    /**
     * Loads changes produced by the given action
     *
     * @param actionId the action to load changes
     * @throws StoreException
     */
    public void loadChanges(ActionId actionId) throws StoreException {
        // Each stored delete record is parsed into a raw document and turned into a command; an
        // empty result still gives the grid an empty row list and shows it.
        List<DeleteRecord> rawDocuments = changeSource.listDocuments(key, actionId, 100);
        List changes = new ArrayList<>();
        for (DeleteRecord r : rawDocuments) {
            changes.add(CommandBuilder.fromDocument(RawDocumentParser.parse(r)));
        }
        // Rows are set first, then the grid is marked loaded and brought to the top of the stack.
        previewGrid.setRows(changes);
        previewGrid.setLoaded(true);
        showPage(previewGrid, stack);
    }

    /**
     * Creates empty panel
     * @return composite the panel
     */
    private Composite createEmptyPanel(Composite parent) {
        // Filler labels above and below take the spare height to centre the icon and prompt; the
        // vertical bar requested by SWT.V_SCROLL is hidden.
        Composite bottomPanel = new Composite(parent, SWT.NONE | SWT.V_SCROLL);
        bottomPanel.setLayout(GridLayoutBuilder.create()
                .numColumns(1)
                .makeColumnsEqualWidth(false)
                .spacing(0, 0).margin(0, 0).padding(0, 0, 0, 0).build());
        bottomPanel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        bottomPanel.getVerticalBar().setVisible(false);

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
        messageLabel.setText("Please select an action from the list to see its preview.");
        messageLabel.setAlignment(SWT.CENTER);

        new Label(bottomPanel, SWT.NONE).setLayoutData(GridDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());
        return bottomPanel;
    }

    /**
     * Creates preview grid
     * @param parent the parent to associate the grid with
     * @return Value search view
     */
    private DocsTreeModel createPreviewGrid(Composite parent) {
        // The app window's context serves as find host, and the view mode and page size are read
        // from the preferences once, when the grid is built.
        return new ValueSearchView(this, parent, DocsViewMode.DEFAULT,
                AppWindow.getInstance().getWindowContext(),
                AppPreferences.getInstance().getViewMode(),
                AppPreferences.getInstance().getPageSize());
    }

    @Override
    protected String getBusyMessage() {
        // Text shown under the spinner while a preview scan runs.
        return "Fetching changes. Please wait, this may take a while.";
    }
}
