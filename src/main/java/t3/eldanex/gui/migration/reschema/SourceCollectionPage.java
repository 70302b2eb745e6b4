/*
 * First page of the add-target wizard, where the user picks the target collection from a
 * connection tree filtered by a search box. The tree opens on the connection selected in the main
 * window. Each selection change stores the last acceptable data node's connection, schema, name
 * and existence in the model, refusing the source collection itself. Completeness is judged from
 * the model alone.
 */
package t3.eldanex.gui.migration.reschema;

import com.google.common.base.Strings;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.connman.OpenConnection;
import app.utils.gui.ConnectionTreeSelector;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.tree.DataNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SourceCollectionPage extends AbstractWizardPage {

    private ConnectionTreeSelector treeViewer;
    private AddCollectionModel model;

    public SourceCollectionPage(AddCollectionModel model) {
        super("Target Collection");
        setTitle("Select target collection");
        setDescription("Choose a target collection from the connection tree");
        this.model = model;
    }

    @Override
    protected void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0,0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0,0).build());

        // create page header
        createHeader(parent, getTitle(), getDescription());

        // create content container
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutBuilder.create().extendedMargins(15,15,0,0).spacing(-1,5).build());
        c.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true,true).build());

        createTreeViewer(c);
        createSearchBox(c);
    }

    /**
     * A search field under the tree; the tree shows only the collections whose name contains the
     * typed text.
     */
    private void createSearchBox(Composite parent) {
        Text search = new Text(parent, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
        search.setMessage("Search collections");
        search.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        search.addModifyListener(e -> treeViewer.setFilterText(search.getText()));
    }

    private void createTreeViewer(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().extendedMargins(0,0,0,0).build());
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true,true).align(GridData.FILL, GridData.FILL).build());

        // Opens the selector on the main window's selected connection entry, or passes null when
        // none is selected.
        var cs = AppWindow.getInstance().getConnectionTree().getSelectedEntry();
        UUID connectionUuid = null;
        if (cs != null) connectionUuid = cs.getId();

        OpenConnection connection = null;
        if (connectionUuid != null)
            connection = AppWindow.getInstance().getConnectionManager().loadConnection(connectionUuid, false);

        // The cast fixes the method reference's target type so selection events reach
        // onSelectionChanged.
        treeViewer = new ConnectionTreeSelector(container, false,
                (Consumer<IStructuredSelection>) this::onSelectionChanged, connection);
    }

    /**
     * The name is reset first, so a selection with no acceptable node leaves the page incomplete,
     * while connection and schema keep their old values. When several nodes qualify, each
     * overwrites the previous and the last wins.
     */
    private void onSelectionChanged(IStructuredSelection selection) {
        if (hasSelection()) clearSelection();
        model.setCollectionName(null);

        for (Object o : selection.toList()) {
            // only data nodes can be chosen
            if (!(o instanceof ConnectionTreeNode && o instanceof DataNode)) continue;

            DataNode collection = (DataNode) o;

            // disallow database selection
            if (collection.isDatabase()) continue;

            // The source collection is reported and skipped, so the name stays null unless another
            // node qualifies.
            if (isSourceCollection(collection)) {
                showError("The target collection cannot be the same as the source collection");
                continue;
            }

            model.setConnection(collection.getConnection());
            model.setSchema(collection.getDatabaseNode().getDatabaseName());
            model.setCollectionName(collection.getName());
            // The key joins database and collection names with a dot. For example, "sales" and
            // "orders" look for "sales.orders".
            model.setTargetExists(
                    treeViewer.getTreeModel().getQualifiedCollectionNames()
                              .contains(collection.getDatabaseNode().getDatabaseName() +
                                        "." + collection.getName()));
        }
        // Runs even when no node was accepted, so the buttons reflect the reset name.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // The source collection is refused at selection time with an error, but an existing
        // reference is refused only here, silently. Each reference needs non-null connection id,
        // database and collection, since equals is called on them.
        return model.getConnection() != null &&
               !Strings.isNullOrEmpty(model.getSchema()) &&
               !Strings.isNullOrEmpty(model.getCollectionName()) &&
                model.getCollections()
                     .stream()
                     .noneMatch(r -> r.getConnectionId().equals(model.getConnection().getUuid()) &&
                                     r.getDatabase().equals(model.getSchema()) &&
                                     r.getCollection().equals(model.getCollectionName()));
    }

    @Override
    public void refresh() {
        treeViewer.reload();
    }

    private boolean isSourceCollection(DataNode collection) {
        // Compares connection UUID, the database node's name and the collection name with the
        // source item, whose three values must be non-null.
        return model.getSourceCollection().getConnectionId().equals(collection.getConnection().getUuid()) &&
               model.getSourceCollection().getDatabase().equals(collection.getDatabaseNode().getDatabaseName()) &&
               model.getSourceCollection().getCollection().equals(collection.getName());
    }
}
