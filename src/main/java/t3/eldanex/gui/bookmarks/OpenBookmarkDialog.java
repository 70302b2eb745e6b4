/*
 * Dialog that opens a saved query, script, aggregation or SQL item on a node chosen in the
 * connection tree. The QueryDialogBase parent class owns the item, the tree and the selection, and
 * calls one of the open methods here or onInvalidSelection when the target does not fit. Each open
 * method resolves connection, database and collection from the node type, opens the matching
 * editor through appWindow, loads the item into it, and records the TabType ordinal as the return
 * code before closing.
 */
package t3.eldanex.gui.bookmarks;

import static java.lang.String.format;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.ViewTab;
import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.aggregation.AggregationHost;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.eldanex.gui.sql.QueryBookmark;
import t3.eldanex.gui.sql.SqlQueryTab;
import t3.utils.collectionview.QueryBookmarkType;
import app.utils.connman.OpenConnection;
import app.utils.connman.ViewInfo;
import app.utils.connman.model.ReplicaSetMemberDescription;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.FilterableLeaf;
import t3.utils.nodes.GridFsNode;
import t3.utils.nodes.ReplicaMemberNode;
import t3.utils.nodes.ShardNode;
import t3.utils.nodes.TimeSeriesNode;
import t3.utils.nodes.ViewNode;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.nodes.replica.ReplicaNode;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.bookmark.TabType;

public class OpenBookmarkDialog extends QueryDialogBase
{
    /**
     * Source tag passed with each editor that this dialog opens.
     */
    private final String dialogKey = "bookmarkDialog";

    public OpenBookmarkDialog( Shell parentShell, AbstractHistoryItem query)
    {
        super( parentShell, "OpenBookmarkDialog_", true, query.getResourceType(), query, query.getConnection());
        super.setCenteredSize( 650, 463 );
        // Return code -1 marks "nothing opened" until an open method replaces it with a TabType
        // ordinal.
        setReturnCode( -1 );
    }

    @Override
    protected void configureShell( final Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText( format( "Load %s", item.describeType() ) );
    }

    @Override
    protected String getOkButtonLabel()
    {
        return "&Open";
    }

    /**
     * Warning text lists the node kinds each item type accepts; an item of any other type gets no
     * message.
     */
    @Override
    protected void onInvalidSelection()
    {
        if ( item instanceof QueryBookmark ) {
            DialogUtils.showWarning(
                    getShell(), format( "Error opening %s", item.describeType() ),
                    format( "This %s cannot be opened on the selected target. Please select a database, collection, or view in the connection tree and try again.",
                            item.describeType() )
            );
        } else if ( item instanceof IntelliShellBookmarkType ) {
            DialogUtils.showWarning(
                    getShell(), format( "Error opening %s", item.describeType() ),
                    format( "This %s cannot be opened on the selected target. Please select a server, database, collection, or view in the connection tree and try again.",
                            item.describeType() )
            );
        } else if ( item instanceof QueryBookmarkType || item instanceof AggregationBookmarkType ) {
            DialogUtils.showWarning(
                    getShell(), format( "Error opening %s", item.describeType() ),
                    format(
                            "This %s cannot be opened on the selected target. " +
                            "Please select a collection or view in the connection tree and try again.",
                            item.describeType() )
            );
        }
    }

    /**
     * Opens a document tab for a collection or a view tab for a view, then loads the item into it.
     * If the node is unavailable or no tab opens, the method returns early and the dialog stays
     * open. A node of any other type falls through, still sets COLLECTION_TAB and closes.
     */
    @Override
    protected void openQuery()
    {
        if ( getSelectedSource() instanceof CollectionNode ) {
            CollectionNode node = (CollectionNode)getSelectedSource();
            if ( node.isUnavailable() ) return;
            DocumentTab tab = appWindow.openDocument( node.getConnection(), node.getDatabaseName(), node.getName(), dialogKey );
            if ( tab == null ) return;
            tab.openItem( item, true );
        } else if ( getSelectedSource() instanceof ViewTreeNode) {
            ViewTreeNode node = (ViewTreeNode)getSelectedSource();
            if ( node.isUnavailable() ) return;
            // The view is found by name among the database's views; with no match, null is passed
            // to openTab.
            ViewInfo viewInfo = node.getConnection().listViews( node.getDatabaseName() ).stream()
                    .filter( view -> view.name.equals( node.getName() ) ).findFirst().orElse( null );
            ViewTab tab = appWindow.openTab( node.getConnection(), node.getDatabaseName(), viewInfo );
            if ( tab == null ) return;
            tab.openItem( item, true );
        }

        setReturnCode( TabType.COLLECTION_TAB.ordinal() );
        close();
    }

    /**
     * Opens a script editor on the selected node's connection, working out a database name from
     * the node type; db stays null when no branch supplies one.
     */
    @Override
    protected void openScript()
    {
        ReplicaSetMemberDescription host = null;
        OpenConnection conn = getSelectedSource().getConnection();
        String db = null;

        if ( getSelectedSource() instanceof CollectionNode ) {
            db = ((CollectionNode)getSelectedSource()).getDatabaseName();
        } else if(getSelectedSource() instanceof ViewTreeNode) {
            db = ((ViewTreeNode)getSelectedSource()).getDatabaseName();
        } else if ( getSelectedSource() instanceof DatabaseNode ) {
            db = getSelectedSource().getName();
        } else if ( getSelectedSource() instanceof ConnectionNode ) {
            ConnectionNode cn = (ConnectionNode) getSelectedSource();
            // A server node prefers a database named "test", else takes the first database listed,
            // else leaves db null.
            if(cn.findDatabase("test") != null) {
                db = "test";
            } else {
                List<DatabaseNode> children = cn.getDatabases();
                if(!children.isEmpty())
                    db = children.get(0).getName();
            }
        } else if ( getSelectedSource() instanceof ReplicaMemberNode ) {
            final ReplicaMemberNode sourceOpt = (ReplicaMemberNode)getSelectedSource();
            host = sourceOpt.getMember();
            Logger.debug( "Opening IntelliShell to replica member {0}", host );
            // A replica member node is two levels below its connection node; the member is also
            // passed as host so the editor opens against that member.
            ConnectionNode cn = (ConnectionNode) getSelectedSource().getParent().getParent();
            if(cn.findDatabase("test") != null) {
                db = "test";
            } else {
                List<DatabaseNode> children = cn.getDatabases();
                if(!children.isEmpty())
                    db = children.get(0).getName();
            }
        } else if ( getSelectedSource() instanceof ReplicaNode ) {
            db = ((ReplicaNode)getSelectedSource()).getDatabaseName();
        } else if ( getSelectedSource() instanceof FilterableLeaf) {
            FilterableLeaf node = (FilterableLeaf)getSelectedSource();
            if(node.getFilter() != null)
                db = node.getFilter().getName();
        } else if ( getSelectedSource() instanceof ShardNode ) {
            db = ((ShardNode)getSelectedSource()).getDatabaseName();
        } else if ( getSelectedSource() instanceof GridFsNode ) {
            db = ((GridFsNode)getSelectedSource()).getDatabaseName();
        } else if ( getSelectedSource() instanceof TimeSeriesNode ) {
            db = ((TimeSeriesNode)getSelectedSource()).getDatabaseName();
        } else if ( getSelectedSource() instanceof ViewNode ) {
            db = ((ViewNode)getSelectedSource()).getDatabaseName();
        }

        ReplicaSetMemberDescription finalHost = host;
        appWindow.openScriptEditor(
                appWindow.getActiveShell(),
                conn,
                db,
                null,
                "",
                (finalHost != null) ? () -> finalHost : null,
                getSelectedSource()::getColor,
                (src) -> {
                    AbstractTabContent panel = src.getContent();
                    if ( panel instanceof ScriptEditor ) {
                        ((ScriptEditor)panel).openItem( item, true );
                    }
                },
                (e) -> {},
                null, null,
                dialogKey
        );

        // Reports the script editor as opened even if the item could not be loaded.
        setReturnCode( TabType.INTELLI_SHELL.ordinal() );
        close();
    }

    @Override
    protected void openAggregation()
    {
        // Throws ClassCastException if the selected node is not a CollectionNode.
        CollectionNode node = (CollectionNode) getSelectedSource();

        if(node.isUnavailable()) return;

        // Opens an aggregation editor on the collection; if none comes back, the item is not
        // loaded, yet the return code is still set and the dialog closes.
        OpenConnection conn = node.getConnection();
        AggregationHost agHost = appWindow.openAggregation(appWindow.getActiveShell(), conn, node.getDatabaseName(), node.getName(), "bookmarkDialog");

        if(agHost != null) {
            agHost.openItem(item, true);
        }

        setReturnCode(TabType.AGGREGATION_EDITOR.ordinal());
        close();
    }

    /**
     * Opens a SQL tab scoped to a collection, or to a database with no collection for replica and
     * database nodes. The return code changes only when a tab opens; the dialog closes either way,
     * so a failed open reports -1.
     */
    @Override
    protected void openSqlQuery()
    {
        SqlQueryTab tab = null;
        if (getSelectedSource() instanceof CollectionNode || getSelectedSource() instanceof ViewTreeNode) {
            CollectionNode node = (CollectionNode)getSelectedSource();
            if(node.isUnavailable())return;
            tab = appWindow.openSqlQueryTab(appWindow.getActiveShell(), node.getConnection(), node.getDatabaseName(), node.getName(), "bookmarkDialog");
        } else if (getSelectedSource() instanceof ReplicaNode) {
            ReplicaNode node = (ReplicaNode)getSelectedSource();
            tab = appWindow.openSqlQueryTab(appWindow.getActiveShell(), node.getConnection(), node.getDatabaseName(), null, "bookmarkDialog");
        } else if (getSelectedSource() instanceof DatabaseNode) {
            DatabaseNode node = (DatabaseNode) getSelectedSource();
            tab = appWindow.openSqlQueryTab(appWindow.getActiveShell(), node.getConnection(), node.getName(), null, "bookmarkDialog");
        }

        if ( null != tab ) {
            tab.openQueryItem( item, true );
            setReturnCode( TabType.SQL_TAB.ordinal() );
        }

        close();
    }
}
