package t3.utils.export.ui2;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.export.formatoptions.CollectionMapping;

/**
 * The page of the option tabs that lists, for the mongodump folder import, which dumped
 * namespace is restored into which target namespace. The list is read again each time the page
 * is shown.
 */
final class NamespacesOptionHost implements BaseImportTab.OptionHost {

    private final BsonFolderImportTab tab;
    private Table table;

    NamespacesOptionHost(BsonFolderImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getTitle() {
        return "Namespaces";
    }

    @Override
    public Control createContent(Composite parent) {
        table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        for (String title : new String[] { "Source namespace", "Target namespace" }) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(250);
        }
        table.addListener(SWT.Show, new ShowListener());
        return table;
    }

    /** One row per mapping of the tab's current units. */
    private void fill() {
        table.removeAll();
        for (Map.Entry<String, CollectionMapping> entry : tab.collectMappingsByNamespace().entrySet()) {
            CollectionMapping mapping = entry.getValue();
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { entry.getKey(),
                    mapping.getTargetDatabase() + "." + mapping.getTargetCollection() });
        }
    }

    private final class ShowListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            fill();
        }
    }
}
