package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.Feature;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.Connection3;
import app.utils.docsview.FieldContext;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.ViewFrame;
import t3.utils.views.ViewLayout;
import app.utils.gui.TabId;

/**
 * Live collection view used as the results tab of a MapReduceEditor; it keeps the editor's current
 * tab in step when shown.
 */
class MapReduceResultsTab extends LiveCollectionView {
    
    final MapReduceEditor mainTab;

    MapReduceResultsTab(MapReduceEditor mainTab,
            Composite parent,
            ViewFrame options,
            FindPanelHost findPanel,
            Connection3 brokerPane,
            ViewLayout config,
            Feature feature) {
        super(parent, options, findPanel, brokerPane, config, feature);
        this.mainTab = mainTab;
    }

    /**
     * Left empty so this view builds no toolbar.
     */
    @Override
    protected void createToolBar() {
    }

    @Override
    protected void addExportMenuItem(Menu menu, FieldContext field) {
        // Export gets a new context that copies the field's formatting and layout but forces
        // editable, visible and searchable off; the caller's field is left unchanged.
        FieldContext fresh = new FieldContext(true);
        fresh.setPrefix(field.getPrefix());
        fresh.setSuffix(field.getSuffix());
        fresh.setFormat(field.getFormat());
        fresh.setRequired(field.isRequired());
        fresh.setWidth(field.getWidth());
        fresh.setHeight(field.getHeight());
        fresh.setAlignment(field.getAlignment());
        fresh.setTooltip(field.getTooltip());
        fresh.setEditable(false);
        fresh.setVisible(false);
        fresh.setSearchable(false);
        super.addExportMenuItem(menu, fresh);
    }

    @Override
    public void onShown() {
        super.onShown();
        mainTab.currentTab = TabId.RESULTS_TAB;
    }

}
