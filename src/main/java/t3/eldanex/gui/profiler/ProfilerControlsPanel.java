/*
 * Drives the profiler's results table and builds the selector bar above it. The refresh and
 * query-error paths disable the tab's controls and call refreshData. onOperationFinished and
 * onOperationFailed turn the controls back on, so each reload sits between a disable and an
 * enable. The duration combo is wired to ProfilerResetListener and the collection combo to
 * CollectionComboListener, both given this panel. Both combos are stored as fields of the shared
 * QueryProfilerTab.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.profiler.model.DurationFilters;
import app.utils.AppInfo;
import app.utils.DocumentQuery;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * {@link DocumentsPanel} for the results table. Also builds the bar with the
 * duration and collection selectors.
 */
class ProfilerControlsPanel extends DocumentsPanel {

    /**
     * Assigned only after super() returns, so it is still null while the parent constructor runs;
     * createViewJsonBar uses that null to tell its two calls apart.
     */
    final QueryProfilerTab view;

    /**
     * The bar the duration and collection selectors go in: the parent's constructor asks for them
     * before view is set, so they are built once it is.
     */
    private Composite selectorsParent;

    ProfilerControlsPanel(
            final QueryProfilerTab view,
            final Composite parent,
            final OpenConnection connection,
            final ProfilerTable tableType) {
        super(parent, connection, tableType);
        this.view = view;
        // Second call, now with view set, builds the bar in the parent saved by the first call.
        // This relies on selectorsParent having no initializer: a field initializer runs after
        // super() and would wipe the value saved during it.
        createViewJsonBar(selectorsParent);
    }

    @Override
    public boolean canSelect(final RootNode node) {

        // Selection is accepted only while the results table is not busy; otherwise false rejects
        // it and onDocumentSelected is not called.
        if (!view.resultsTable.isBusy()) {
            view.onDocumentSelected(node);
            return true;
        }

        return false;
    }

    @Override
    public void refresh() {

        if (!AppInfo.checkFeature(this.view.getShell(), Feature.QUERY_PROFILER)) {
            return;
        }

        // Disable controls until the panel refresh is finished
        view.setControlsEnabled(false);
        view.refreshData(false);
    }

    @Override
    public void onOperationFinished() {
        super.onOperationFinished();
        view.setControlsEnabled(true);
    }

    @Override
    public void onOperationFailed(String taskName, Throwable cause) {
        super.onOperationFailed(taskName, cause);
        view.setControlsEnabled(true);
    }

    @Override
    public void onQueryError(DocumentQuery query, Throwable throwable) {

        // The error dialog needs a live parent shell, so it is skipped once the shell is disposed;
        // the reload below still runs.
        if (!SwtUtils.isDisposed(view.getShell())) {
            DialogUtils.showError(
                    view.getShell(),
                    "Failed to execute",
                    throwable);
        }

        super.onQueryError(query, throwable);

        // Controls are disabled until the reload is finished.
        view.setControlsEnabled(false);
        view.refreshData(false);
    }

    @Override
    public void createViewJsonBar(Composite parent) {
        if (view == null) {
            selectorsParent = parent;
            return;
        }

        Composite topBar = new Composite(parent, SWT.NONE);

        // Four columns: label and combo for duration, then label and combo for collection.
        topBar.setLayout(GridLayoutBuilder.create().numColumns(4).build());

        // END alignment together with horizontal grab pushes the bar to the right edge of its
        // parent.
        topBar.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.END, SWT.CENTER)
                        .grab(true, false)
                        .build());

        Label resultsLabel = new Label(topBar, SWT.NONE);
        resultsLabel.setText("Results for last:");

        view.resultsCombo = new Combo(topBar, SWT.READ_ONLY);
        view.resultsCombo.setLayout(GridLayoutBuilder.create().build());
        view.resultsCombo.setLayoutData(
                GridDataBuilder.create().size(125, SWT.DEFAULT).build());
        view.resultsCombo.setItems(DurationFilters.getDurationDescriptions());
        // Preselects the third entry of the duration descriptions as the default filter;
        // Combo.select ignores an index outside the item list.
        view.resultsCombo.select(2);
        view.resultsCombo.addSelectionListener(new ProfilerResetListener(this));

        Label collectionLabel = new Label(topBar, SWT.NONE);
        collectionLabel.setText("Collection:");

        view.collectionCombo = new Combo(topBar, SWT.READ_ONLY);
        view.collectionCombo.setLayout(GridLayoutBuilder.create().build());
        view.collectionCombo.setLayoutData(
                GridDataBuilder.create().size(150, SWT.DEFAULT).build());
        view.collectionCombo.addSelectionListener(new CollectionComboListener(this));
    }
}
