/*
 * Dialog for choosing a connection-tree node as the target of a query, script, aggregation or SQL
 * query, with the chosen target read back through getSelectedTarget. The base class is given the
 * query type, the model and the current target. The openQuery, openScript, openAggregation and
 * openSqlQuery overrides each build a CollectionRef from the selected node, set the return code to
 * OK and close the dialog. When a selection does not fit, onInvalidSelection shows an error
 * message specific to the query type.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.reschema.CollectionRef;
import app.sharing.QueryType;
import app.utils.ItemNames;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.nodes.ViewNode;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ReplicaMemberNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.FilterableLeaf;
import t3.utils.nodes.ShardNode;
import t3.utils.nodes.TimeSeriesNode;
import t3.utils.nodes.GridFsNode;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.nodes.replica.ReplicaNode;

public class TargetDialog extends QueryDialogBase {

    /**
     * Display name used in the shell title and in error messages: the script name for SCRIPT
     * queries and the general item name for all others.
     */
    ItemNames itemName;
    /**
     * Stays null until one of the open methods assigns it.
     */
    private CollectionRef result;

    public TargetDialog(Shell shell, QueryType queryType, AbstractHistoryItem queryModel, CollectionRef target) {
        super(shell, "SelectQueryTargetDialog_", true, queryType, queryModel, target);
        itemName = queryType == QueryType.SCRIPT ? IntelliShellBookmarkType.typeName() : AbstractHistoryItem.typeName();
        setCenteredSize(650, 463);
        // Starts at -1, which is neither Window.OK nor Window.CANCEL, until an open method sets
        // OK.
        setReturnCode(-1);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(String.format("Select target for %s", itemName));
    }

    @Override
    protected String getOkButtonLabel() {
        return "&Select";
    }

    @Override
    protected void onInvalidSelection() {
        // QUERY and AGGREGATION share one message; any type not listed here shows no error at all.
        if (queryType == QueryType.SQL_QUERY) {
            DialogUtils.showError(getShell(), String.format("Error selecting target for %s", itemName), String.format("The selected target cannot be applied to this %s. Please select a database, collection, or view in the connection tree and try again.", itemName));
        } else if (queryType == QueryType.SCRIPT) {
            DialogUtils.showError(getShell(), String.format("Error opening %s", itemName), String.format("The selected target cannot be applied to this %s. Please select a server, database, collection, or view in the connection tree and try again.", itemName));
        } else if (queryType == QueryType.QUERY || queryType == QueryType.AGGREGATION) {
            DialogUtils.showError(getShell(), String.format("Error opening %s", itemName), String.format("The selected target cannot be applied to this %s. Please select a collection or view in the connection tree and try again.", itemName));
        }
    }

    @Override
    protected void openQuery() {
        // collection reference
        if (getSelectedSource() instanceof CollectionNode) {
            CollectionNode collectionNode = (CollectionNode) getSelectedSource();
            // An unavailable collection returns before the return code changes, so the dialog
            // stays open.
            if (collectionNode.isUnavailable()) {
                return;
            }

            // A full reference made of the connection id, the database name and the collection
            // name.
            result = new CollectionRef(collectionNode.getConnection().getId(), collectionNode.getDatabaseName(), collectionNode.getName());
        } else if (getSelectedSource() instanceof ViewTreeNode) {
            ViewTreeNode viewNode = (ViewTreeNode) getSelectedSource();
            if (viewNode.isUnavailable()) {
                return;
            }

            result = new CollectionRef(viewNode.getConnection().getId(), viewNode.getDatabaseName(), viewNode.getName());
        }

        setReturnCode(Window.OK);
        close();
    }

    @Override
    protected void openScript() {
        // server reference
        OpenConnection connection3 = getSelectedSource().getConnection();

        // The connection id is taken for every node kind; only the database name depends on the
        // node type, and it stays null for kinds that supply none.
        String dbName = null;

        if (getSelectedSource() instanceof CollectionNode) {
            dbName = ((CollectionNode) getSelectedSource()).getDatabaseName();
        } else if (getSelectedSource() instanceof ViewTreeNode) {
            dbName = ((ViewTreeNode) getSelectedSource()).getDatabaseName();
        } else if (getSelectedSource() instanceof DatabaseNode) {
            dbName = getSelectedSource().getName();
        } else if (getSelectedSource() instanceof ConnectionNode) {
            ConnectionNode connection = (ConnectionNode) getSelectedSource();
            // A connection node prefers a database named test, then falls back to the first listed
            // database; with no databases, dbName stays null.
            if (connection.findDatabase("test") != null) {
                dbName = "test";
            } else {
                List<DatabaseNode> dbs = connection.getDatabases();
                if (!dbs.isEmpty()) {
                    dbName = dbs.get(0).getName();
                }
            }
        } else if (getSelectedSource() instanceof ReplicaMemberNode) {
            // A replica member sits two levels below its connection node, and this cast depends
            // on that tree shape.
            ConnectionNode connection = (ConnectionNode) getSelectedSource().getParent().getParent();
            // Same fallback as for a connection node, applied to the member's grandparent
            // connection.
            if (connection.findDatabase("test") != null) {
                dbName = "test";
            } else {
                List<DatabaseNode> dbs = connection.getDatabases();
                if (!dbs.isEmpty()) {
                    dbName = dbs.get(0).getName();
                }
            }
        } else if (getSelectedSource() instanceof ReplicaNode) {
            ReplicaNode foreignTableQuery = (ReplicaNode) getSelectedSource();
            dbName = foreignTableQuery.getDatabaseName();
        } else if(getSelectedSource() instanceof FilterableLeaf) {
            FilterableLeaf filterableLeaf = (FilterableLeaf) getSelectedSource();
            // A leaf without a filter leaves dbName null.
            if(filterableLeaf.getFilter() != null) {
                // The filter's name is used as the database name.
                dbName = filterableLeaf.getFilter().getName();
            }
        } else if(getSelectedSource() instanceof ShardNode) {
            ShardNode graphQLLeaf = (ShardNode) getSelectedSource();
            dbName = graphQLLeaf.getDatabaseName();
        } else if(getSelectedSource() instanceof GridFsNode) {
            GridFsNode mSqlLeaf = (GridFsNode) getSelectedSource();
            dbName = mSqlLeaf.getDatabaseName();
        } else if(getSelectedSource() instanceof TimeSeriesNode) {
            TimeSeriesNode keySpaceNode = (TimeSeriesNode) getSelectedSource();
            dbName = keySpaceNode.getDatabaseName();
        } else if(getSelectedSource() instanceof  ViewNode) {
            ViewNode bigQueryDataset = (ViewNode) getSelectedSource();
            dbName = bigQueryDataset.getDatabaseName();
        }

        // The collection part is always null here, so a script target is at most a connection plus
        // a database.
        result = new CollectionRef(connection3.getId(), dbName, null);

        setReturnCode(Window.OK);
        close();
    }

    @Override
    protected void openAggregation() {
        CollectionNode databaseNode = (CollectionNode) getSelectedSource();
        // An unavailable collection leaves the dialog open, as in openQuery.
        if (databaseNode.isUnavailable()) {
            return;
        }

        result = new CollectionRef(databaseNode.getConnection().getId(), databaseNode.getDatabaseName(), databaseNode.getName());

        setReturnCode(Window.OK);
        close();
    }

    /**
     * Collections and views give a full reference, while replica nodes and databases give a
     * database-only one. Any other node returns and leaves the dialog open.
     */
    @Override
    protected void openSqlQuery() {
        if ((getSelectedSource() instanceof CollectionNode) || (getSelectedSource() instanceof ViewTreeNode)) {
            CollectionNode nodeView = (CollectionNode) getSelectedSource();
            if (nodeView.isUnavailable()) {
                return;
            }

            result = new CollectionRef(nodeView.getConnection().getId(), nodeView.getDatabaseName(), nodeView.getName());
        } else if(getSelectedSource() instanceof ReplicaNode) {
            ReplicaNode foreignTableQuery = (ReplicaNode) getSelectedSource();
            // A database-only reference with a null collection part, the same shape the
            // DatabaseNode branch builds.
            result = new CollectionRef(foreignTableQuery.getConnection().getId(), foreignTableQuery.getDatabaseName(), null);
        } else if(getSelectedSource() instanceof DatabaseNode) {
            DatabaseNode databaseNode = (DatabaseNode) getSelectedSource();
            result = new CollectionRef(databaseNode.getConnection().getId(), databaseNode.getName(), null);
        } else {
            return;
        }

        setReturnCode(Window.OK);
        close();
    }

    /**
     * Returns null if no open method has assigned a reference.
     */
    public CollectionRef getSelectedTarget() {
        return result;
    }

}
