package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import app.utils.DocumentQuery;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.FieldContext;
import app.utils.docsview.LiveCollectionView;
import t3.utils.collectionview.FindPanelHost;
import app.utils.gui.TabId;
import t3.utils.views.ViewLayout;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Live collection view for job results. It hands its documents view to the owning job tab and
 * stamps each query with the job duration.
 */
class ResultsViewTab extends LiveCollectionView {

    // {{ CONSTRUCTORS
    final JobTab owner;

    ResultsViewTab(JobTab owner, Composite parent, DocsViewType docviewOptions, FindPanelHost findPanelHost, OpenConnection connection, ViewLayout prefs, Feature appFeature) {
        super(parent, docviewOptions, findPanelHost, connection, prefs, appFeature);
        this.owner = owner;
        // The results pane this view replaces left its button in the job tab's grid, beside this
        // view: it goes, and the grid is one column again, as this view gets a button of its own.
        for (Control control : parent.getChildren()) {
            if (control instanceof Button) {
                control.dispose();
            }
        }
        parent.setLayout(GridLayoutBuilder.from(parent).columns(1).build());
        // The owner's listener gets the documents view once the base class has built it (the
        // owner is not set while the base constructor runs).
        owner.listener.accept(this.results);
    }

    @Override
    public void applyResult(DocumentQuery docQuery, boolean confirm) {
        // A null query is passed on unchanged; only a non-null query gets the duration.
        if (docQuery != null) {
            docQuery.setDuration(owner.getDuration());
        }
        super.applyResult(docQuery, confirm);
    }

    // }}

    // {{ TOOLBAR
    /**
     * The results view has no toolbar.
     */
    @Override
    protected void createToolBar() {
    }

    /**
     * Exports use a copy of the field context with the editing options switched off.
     */
    @Override
    protected void addExportMenuItem(Menu parent, FieldContext fieldContext) {
        // A new context is filled in, so the caller's context and its editing flags stay as they
        // are.
        // Exported data is read-only: editing, deleting and inserting are all off.
        FieldContext exportContext = new FieldContext(true, fieldContext.getNodes(), fieldContext.isColumnField(), null, false);

        super.addExportMenuItem(parent, exportContext);
    }

    /**
     * Marks the results tab as the active area of the MapReduceEditor.
     */
    @Override
    public void activate() {
        super.activate();
        owner.owner.onResultsTabActivated();
        owner.owner.currentTab = TabId.RESULTS_TAB;
    }
}
