package t3.compare.sync;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.comparison.CollectionConfig;
import app.compare2.ComparisonSet;
import app.task.DataCompareSyncTask;
import app.utils.connman.Connection2;
import t3.compare.compare2.model.ComparisonDescriptor;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The tab of a data compare and sync task: the collection pairs of its comparison set, source
 * and target, and the Compare button that runs the task's comparisons, each into a tab of its
 * own.
 */
public class ComparisonTab extends AbstractTabContent {

    private final DataCompareSyncTask task;
    private final Table pairTable;

    private ComparisonTab(Composite parent, DataCompareSyncTask task, boolean runnable) {
        super(parent, SWT.NONE);
        this.task = task;
        setLayout(GridLayoutBuilder.create().columns(1).margins(10, 10).build());

        pairTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        pairTable.setHeaderVisible(true);
        pairTable.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        for (String title : new String[] { "Source", "", "Target" }) {
            TableColumn column = new TableColumn(pairTable, SWT.LEFT);
            column.setText(title);
        }

        if (runnable) {
            Button compareButton = new Button(this, SWT.PUSH);
            compareButton.setText("Compare");
            compareButton.addSelectionListener(new CompareListener(this));
        }
    }

    /**
     * Builds the tab of the task in the folder; {@link #initialize(List, List, ComparisonSet)}
     * fills it.
     *
     * @param tab the tab item that shows the content
     * @param windowContext what the window hands to its views
     * @param runnable whether the tab offers to run the comparisons
     */
    public static ComparisonTab create(Composite parent, ButtonCallbacks tab, DataCompareSyncTask task,
            FindPanelHost windowContext, boolean runnable) {
        return new ComparisonTab(parent, task, runnable);
    }

    /**
     * Lists the pairs of the comparison set, each side named by its connection among the source or
     * target connections (by id), its database and its collection.
     */
    public void initialize(List sources, List targets, ComparisonSet comparisonSet) {
        pairTable.removeAll();
        for (ComparisonDescriptor pair : comparisonSet.getPairs()) {
            TableItem item = new TableItem(pairTable, SWT.NONE);
            item.setText(new String[] { describe(sources, pair.getSource()), "\u2192", describe(targets, pair.getTarget()) });
            if (!pair.isValid()) {
                item.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
            }
        }
        for (TableColumn column : pairTable.getColumns()) {
            column.pack();
        }
        initialize();
    }

    /**
     * "connection: database.collection"; the connection name saved in the config stands when none
     * of the connections has its id (the last match wins).
     */
    private static String describe(List connections, CollectionConfig config) {
        String name = config.getConnectionName();
        for (Object candidate : connections) {
            if (candidate != null && Objects.equals(((Connection2) candidate).getId(), config.getConnectionId())) {
                name = ((Connection2) candidate).getName();
            }
        }
        return name + ": " + config.getDatabaseName() + "." + config.getCollectionName();
    }

    /**
     * Runs the task's comparisons into the tab container of this tab's window, once the task may
     * run (licence, size of the set).
     */
    void compare() {
        if (task.canRun(getShell())) {
            task.runAll(TabFolderContainer.getManager(getShell()), false);
        }
    }

    /**
     * Runs the comparisons when the Compare button is pressed.
     */
    static class CompareListener extends SelectionAdapter {
        final ComparisonTab owner;

        CompareListener(ComparisonTab owner) {
            this.owner = owner;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            owner.compare();
        }
    }
}
