/*
 * A live collection view that shows a Map-Reduce job's results inside the job editor. It drops the
 * base view's toolbar, hands export a read-only copy of the field context, and on activation tells
 * the owning editor that the results tab is the current one.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.Feature;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.OpenConnection;
import app.utils.docsview.FieldContext;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.DocsViewType;
import t3.utils.views.ViewLayout;
import app.utils.gui.TabId;

class MapReduceResultsTab extends LiveCollectionView {
    
    final MapReduceEditor mainTab;

    MapReduceResultsTab(MapReduceEditor mainTab,
            Composite parent,
            DocsViewType options,
            FindPanelHost findPanel,
            OpenConnection brokerPane,
            ViewLayout config,
            Feature feature) {
        super(parent, options, findPanel, brokerPane, config, feature);
        this.mainTab = mainTab;
    }

    /**
     * Left empty, so this view has no toolbar of its own.
     */
    @Override
    protected void createToolBar() {
    }

    @Override
    protected void addExportMenuItem(Menu menu, FieldContext field) {
        // Export gets a read-only copy of the field's context (same selection), so editing is off;
        // the caller's field is left unchanged.
        FieldContext fresh = new FieldContext(true, field.getNodes(), field.isColumnField(), null, false);
        super.addExportMenuItem(menu, fresh);
    }

    @Override
    public void activate() {
        super.activate();
        // Set after the base activation, so the editor sees the results tab as current once the
        // view is active.
        mainTab.currentTab = TabId.RESULTS_TAB;
    }

}
