/*
 * Results view for a job tab: a document tree that stamps the job's duration onto each applied
 * query, reports selection back to the owning editor, and closes the job tab after an optional
 * confirmation.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;

import app.utils.DocumentQuery;
import app.utils.docsview.ViewMode;
import app.utils.docsview.DocsTreeModel;
import app.utils.docsview.DocsViewMode;
import app.utils.gui.TabId;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.widgets.SwtUtils;

class ResultsPane extends DocsTreeModel
{
    final JobTab parent;

    ResultsPane(JobTab parent, Composite container, DocsViewMode config, FindPanelHost findHost, ViewMode whereIsPanel, int style)
    {
        super(container, config, findHost, whereIsPanel, style);
        this.parent = parent;
        // Adds the job tab's extra controls to the container (the parent is not set while the base
        // constructor runs).
        parent.listener.accept(container);
    }

    @Override
    public void applyQuery(DocumentQuery query, boolean submit)
    {
        // A null query is passed to the base class unchanged.
        if (query != null)
            query.setDuration(parent.getDuration());
        super.applyQuery(query, submit);
    }

    @Override
    public void onSelect()
    {
        super.onSelect();

        // The owner's tabs are refreshed before the results tab is recorded as current.
        parent.owner.refreshTabs();
        parent.owner.currentTab = TabId.RESULTS_TAB;
    }

    @Override
    public void close()
    {
        // With confirm off, the tab item is disposed at once; otherwise it is disposed only if the
        // user agrees in the dialog.
        if (!confirm || SwtUtils.confirmDispose(getShell()))
            parent.tabItem.dispose();
    }
}
