/*
 * Document grid that PreviewTab uses to list the changes of an action. It ignores any presenter
 * handed to it and instead asks the app window to refresh its values, and it labels the tool item
 * built by its base class as Find value.
 */
package app.history.ui.conflicts;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.collectionview.FindPanelHost;
import app.utils.docsview.DocsTreeModel;
import app.utils.docsview.DocsViewMode;
import app.utils.docsview.ViewMode;
import t3.utils.export.ComparePresenter;

class ValueSearchView extends DocsTreeModel {

    final PreviewTab owner;

    ValueSearchView(PreviewTab owner, Composite parent, DocsViewMode docsViewMode, FindPanelHost findHost, ViewMode mode, int pageSize) {
        super(parent, docsViewMode, findHost, mode, pageSize);
        this.owner = owner;
    }

    @Override
    public void attachPresenter(ComparePresenter presenter) {
        AppWindow.getInstance().refreshValues();
    }

    @Override
    public ToolItem createToolItem(ToolBar parent) {
        ToolItem item = super.createToolItem(parent);
        item.setText("Find value");
        return item;
    }
}
