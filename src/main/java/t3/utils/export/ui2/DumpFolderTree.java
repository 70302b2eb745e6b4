package t3.utils.export.ui2;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TriState;
import t3.utils.export.ExportFile;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The databases and collections of the chosen mongodump folder, to check the ones to restore and
 * to name their targets: a database node per folder, a collection node per dump file. The nodes
 * are read from the tab's last scan of the folder ({@link BsonFolderImportTab#mongodumpFolders}).
 */
class DumpFolderTree extends Composite {

    private final BsonFolderImportTab tab;
    final CheckboxTreeViewer viewer;
    /** Told of every check and rename. */
    final List<NodeChangeListener> listeners = new ArrayList<>();
    /** The database nodes. */
    final List<DumpDatabaseNode> nodes = new ArrayList<>();

    DumpFolderTree(BsonFolderImportTab tab, Composite parent, String title) {
        super(parent, SWT.NONE);
        this.tab = tab;
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        Label label = new Label(this, SWT.NONE);
        label.setText(title);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        viewer.getTree().setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(new NodeContentProvider());
        TreeViewerColumn sourceColumn = new TreeViewerColumn(viewer, SWT.NONE);
        sourceColumn.getColumn().setText("Source");
        sourceColumn.getColumn().setWidth(250);
        sourceColumn.setLabelProvider(new DumpTreeLabelProvider());
        TreeViewerColumn targetColumn = new TreeViewerColumn(viewer, SWT.NONE);
        targetColumn.getColumn().setText("Target name");
        targetColumn.getColumn().setWidth(250);
        targetColumn.setLabelProvider(new TargetNameLabelProvider());
        targetColumn.setEditingSupport(new NodeNameEditing(this));
        viewer.addCheckStateListener(new NodeCheckListener());
        viewer.setInput(nodes);
    }

    void addSelectionListener(NodeChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Rebuilds the nodes from the tab's last folder scan. With the saved selection, the collections
     * of the tab's units are checked and get their saved target names; otherwise (or with no units)
     * everything is checked under its own name.
     */
    void reload(boolean useSavedSelection) {
        Map<String, CollectionMapping> saved = useSavedSelection ? tab.collectMappingsByNamespace() : Map.of();
        Map<String, DumpDatabaseNode> databases = new LinkedHashMap<>();
        nodes.clear();
        for (ExportFile file : tab.mongodumpFolders) {
            if (file.isOplogEntry()) {
                continue;
            }
            Path path = file.getPath();
            DumpDatabaseNode database = databases.computeIfAbsent(file.getPrimaryName(),
                    name -> new DumpDatabaseNode(name, TriState.TRUE, path.getParent()));
            DumpCollectionNode collection = new DumpCollectionNode(database, file.getLabel(), path,
                    file.getLabel().startsWith("system.buckets."));
            CollectionMapping mapping = saved.get(database.getLabel() + "." + collection.getLabel());
            if (!saved.isEmpty()) {
                collection.setState(TriState.fromBoolean(mapping != null));
            }
            if (mapping != null) {
                database.setName(mapping.getTargetDatabase());
                collection.setName(mapping.getTargetCollection());
            }
            database.addChild(collection);
        }
        for (DumpDatabaseNode database : databases.values()) {
            database.refreshState();
            nodes.add(database);
        }
        viewer.refresh();
        viewer.expandAll();
        showStates();
    }

    /** Shows the node states as check marks, a mixed database grayed. */
    private void showStates() {
        for (DumpDatabaseNode database : nodes) {
            viewer.setChecked(database, database.getState() != TriState.FALSE);
            viewer.setGrayed(database, database.getState() == TriState.MIDDLE);
            for (DumpCollectionNode collection : database.getCollections()) {
                viewer.setChecked(collection, collection.getState() == TriState.TRUE);
            }
        }
    }

    /** Every checked collection. */
    Stream<DumpCollectionNode> selectedCollections() {
        return nodes.stream().flatMap(database -> database.getCollections().stream())
                .filter(collection -> collection.getState() == TriState.TRUE);
    }

    /**
     * What to restore: a fully checked database as a whole, else its checked collections one by
     * one.
     */
    Stream<DumpTreeNode> selectedNodes() {
        return nodes.stream().flatMap(database -> database.getState() == TriState.TRUE
                ? Stream.of((DumpTreeNode) database)
                : database.getCollections().stream().filter(c -> c.getState() == TriState.TRUE).map(DumpTreeNode.class::cast));
    }

    /** Every checked node, databases and collections. */
    Stream<DumpTreeNode> checkedItems() {
        return nodes.stream().flatMap(database -> Stream.concat(Stream.of((DumpTreeNode) database),
                database.getChildren().stream())).filter(node -> node.getState() == TriState.TRUE);
    }

    /** Whether the folder has collections and all of them are checked. */
    boolean isAllSelected() {
        return !nodes.isEmpty() && nodes.stream().allMatch(database -> database.getState() == TriState.TRUE);
    }

    /**
     * An error when two checked collections would be restored into the same target collection;
     * empty otherwise.
     */
    String getValidationError() {
        Set<String> targets = new HashSet<>();
        return selectedCollections()
                .map(collection -> collection.getParent().getName() + "." + collection.getName())
                .filter(target -> !targets.add(target))
                .findFirst()
                .map(target -> "More than one source is restored into " + target)
                .orElse("");
    }

    private void fireChanged(DumpTreeNode node) {
        for (NodeChangeListener listener : new ArrayList<>(listeners)) {
            listener.nodeDataChanged(node);
        }
    }

    /** Checking a database checks all its collections; a collection updates its database. */
    private final class NodeCheckListener implements ICheckStateListener {
        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
            DumpTreeNode node = (DumpTreeNode) event.getElement();
            TriState state = TriState.fromBoolean(event.getChecked());
            node.setState(state);
            if (node instanceof DumpDatabaseNode) {
                node.getChildren().forEach(child -> child.setState(state));
            } else {
                ((DumpDatabaseNode) node.getParent()).refreshState();
            }
            showStates();
            fireChanged(node);
        }
    }

    private static final class NodeContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object element) {
            return ((DumpTreeNode) element).getChildren().toArray();
        }

        @Override
        public Object getParent(Object element) {
            return ((DumpTreeNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((DumpTreeNode) element).getChildren().isEmpty();
        }
    }

    private static final class TargetNameLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            return ((DumpTreeNode) element).getName();
        }
    }
}
