package t3.compare.sync;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.compare2.ComparePresenter;
import app.compare2.ComparisonSet;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.task.AbstractTask;
import app.task.DataCompareSyncTask;
import app.utils.Feature;
import app.utils.connman.ConnectionManager;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The tab of a data compare and sync task: its compare view ({@link ComparePresenter}) over the
 * task's comparison set, whose Compare button runs the task's comparisons, each into a tab of its
 * own.
 */
public class ComparisonTab extends AbstractTabContent {

    private final DataCompareSyncTask task;
    private final ComparePresenter presenter;

    private ComparisonTab(Composite parent, DataCompareSyncTask task, boolean runnable) {
        super(parent, SWT.NONE);
        this.task = task;
        setLayout(GridLayoutBuilder.create().columns(1).margins(10, 10).build());
        presenter = new ComparePresenter(this, this, runnable);
        presenter.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    }

    /**
     * Builds the tab of the task in the folder; {@link #initialize(List, List, ComparisonSet)}
     * fills it.
     *
     * @param tab the tab item that shows the content
     * @param windowContext what the window hands to its views
     * @param runnable whether the tab offers to run the comparisons
     */
    public static ComparisonTab create(Composite parent, ContainerTabItem tab, DataCompareSyncTask task,
            FindPanelHost windowContext, boolean runnable) {
        return new ComparisonTab(parent, task, runnable);
    }

    /**
     * Shows the source and target connections and the pairs of the comparison set (the task's).
     */
    public void initialize(List sources, List targets, ComparisonSet comparisonSet) {
        presenter.initialize(sources, targets);
        initialize();
    }

    /**
     * The comparison set of the task, as edited in this tab.
     */
    public ComparisonSet getResult() {
        return task.getComparisonSpec();
    }

    /**
     * Runs the task's comparisons into the tab container of this tab's window, once the task may
     * run (licence, size of the set).
     */
    public void compare() {
        if (task.canRun(getShell())) {
            task.runAll(TabFolderContainer.getManager(getShell()), false);
        }
    }

    /**
     * The task as edited, which the session keeps so the tab comes back with it (see
     * {@link CompareState}).
     */
    @Override
    public StatefulFactory saveState() {
        CompareState state = new CompareState();
        state.put("task", task.toXml());
        return state;
    }

    /**
     * The saved state of the tab: its task as edited; restoring it opens the tab on that task, with
     * the task's saved connections, as the open-tabs manager does.
     */
    static class CompareState extends TabState {

        @Override
        public Feature getAppFeature() {
            return Feature.COMPARE_AND_SYNC;
        }

        @Override
        public Stateful restore(TabContext context) {
            DataCompareSyncTask task = (DataCompareSyncTask) AbstractTask.fromXml(get("task"), null);
            ComparisonSet set = task.getComparisonSpec();
            ComparisonTab tab = ComparisonTab.create(context.get("parent"), context.get("tabItem"), task,
                    AppWindow.getInstance().getWindowContext(), true);
            tab.initialize(connections(set.getSourceIds()), connections(set.getTargetIds()), set);
            OpenTabsManager.getInstance().register(tab, task.getId());
            return tab;
        }

        private static List connections(List<UUID> ids) {
            return ids.stream().map(ConnectionManager.getInstance()::getConnection).collect(Collectors.toList());
        }
    }
}
