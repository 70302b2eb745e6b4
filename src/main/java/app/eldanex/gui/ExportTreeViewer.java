package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.OpenConnection;
import app.utils.gui.SelectorControl;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The tree of one connection's databases and collections, to pick the source of an export in.
 * The nodes ({@link ConnectionTreeNode}) read their children from the server when first expanded. A
 * connection that is not connected yet shows a Connect button; its tree is filled once connected.
 */
public class ExportTreeViewer extends Composite implements SelectorControl {

    private final OpenConnection connection;
    private final Button connectButton;
    private final TreeViewer viewer;

    /**
     * @param multiSelect        whether several nodes can be selected
     * @param pageSize           how many rows the tree shows without scrolling
     * @param onSelectionChanged gets each new selection of the tree
     */
    public ExportTreeViewer(Composite parent, boolean multiSelect, int pageSize,
            Consumer<IStructuredSelection> onSelectionChanged, OpenConnection connection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        connectButton = new Button(this, SWT.PUSH);
        connectButton.setText("Connect");
        connectButton.setLayoutData(GridDataBuilder.create().build());
        connectButton.addSelectionListener(new ConnectListener(this));

        viewer = new TreeViewer(this, SWT.BORDER | SWT.V_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        GridData treeData = GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build();
        treeData.heightHint = viewer.getTree().getItemHeight() * pageSize;
        viewer.getTree().setLayoutData(treeData);
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setLabelProvider(new LabelProvider());
        viewer.addSelectionChangedListener(new SelectionForwarder(onSelectionChanged));
        refreshTree();
    }

    @Override
    public void init() {
        refreshTree();
    }

    /**
     * Reloads the tree from the server: the connection node with its databases shown. Until the
     * connection is connected the tree stays empty and the Connect button is shown.
     */
    public void refreshTree() {
        showTree(connection != null && connection.isConnected());
    }

    private void showTree(boolean connected) {
        connectButton.setVisible(connection != null && !connected);
        ((GridData) connectButton.getLayoutData()).exclude = connected;
        if (connected) {
            viewer.setInput(new Object[] { ConnectionNode.create(connection) });
            viewer.expandToLevel(2);
        } else {
            viewer.setInput(new Object[0]);
        }
        layout(true);
    }

    /**
     * Opens the connection to the server, then fills the tree (reading the databases waits until
     * the server answers).
     */
    public void connect() {
        connection.getClient();
        showTree(true);
    }

    /**
     * Children: the databases of a connection, the collections of a database. The target tree of
     * {@link FilteredConnectionTree} uses it too.
     */
    static final class NodeContentProvider extends ArrayContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getChildren(Object element) {
            if (element instanceof ConnectionNode) {
                return ((ConnectionNode) element).getDatabases().toArray();
            }
            if (element instanceof DatabaseNode) {
                return ((DatabaseNode) element).getCollections().toArray();
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof ConnectionTreeNode ? ((ConnectionTreeNode) element).getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof ConnectionNode || element instanceof DatabaseNode;
        }
    }

    private static final class SelectionForwarder implements ISelectionChangedListener {
        private final Consumer<IStructuredSelection> onSelectionChanged;

        SelectionForwarder(Consumer<IStructuredSelection> onSelectionChanged) {
            this.onSelectionChanged = onSelectionChanged;
        }

        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            onSelectionChanged.accept(event.getStructuredSelection());
        }
    }
}
