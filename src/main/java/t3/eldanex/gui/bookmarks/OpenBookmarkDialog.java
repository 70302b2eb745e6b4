package t3.eldanex.gui.bookmarks;

import static java.lang.String.format;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.ViewTab;
import app.eldanex.gui.AggregationBookmarkType;
import app.eldanex.gui.AggregationHost;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.eldanex.gui.sql.QueryBookmark;
import t3.eldanex.gui.sql.SqlQueryTab;
import t3.utils.collectionview.QueryBookmarkType;
import app.utils.connman.Connection3;
import app.utils.connman.ViewInfo;
import app.utils.connman.model.ReplicaSetMemberDescription;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.nodes.AbstractCollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import app.utils.document.DocNode;
import t3.utils.nodes.FilterableLeaf;
import t3.utils.nodes.GridFsNode;
import t3.utils.nodes.ReplicaMemberNode;
import t3.utils.nodes.ShardNode;
import t3.utils.nodes.TimeSeriesNode;
import t3.utils.nodes.ViewNode;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.nodes.replica.ReplicaNode;
import t3.utils.swt.tabs.TabContent;
import t3.utils.bookmark.TabType;

/**
 * Opens a saved item on the node picked in the connection tree, in the tab kind that item needs. A
 * successful open sets the return code to the matching TabType ordinal.
 */
public class OpenBookmarkDialog extends QueryDialogBase
{
    /**
     * Source key passed to openDocument and openScriptEditor. The aggregation and SQL paths pass
     * the same literal directly.
     */
    private final String dialogKey = "bookmarkDialog";

    public OpenBookmarkDialog( Shell parentShell, AbstractHistoryItem query)
    {
        super( parentShell, "OpenBookmarkDialog_", true, query.getResourceType(), query, query.getConnection());
        super.setCenteredSize( 650, 463 );
        // Stays -1 if the dialog closes without an open method setting a TabType ordinal.
        setReturnCode( -1 );
    }

    @Override
    protected void configureShell( final Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText( format( "Load %s", selectedItem.describeType() ) );
    }

    @Override
    protected String getOpenButtonText()
    {
        return "&Open";
    }

    /**
     * Names the node kinds each item type can be opened on. Item types not listed show no message.
     */
    @Override
    protected void showInvalidTargetError()
    {
        if ( selectedItem instanceof QueryBookmark ) {
            DialogUtils.showWarning(
                    getShell(), format( "Error opening %s", selectedItem.describeType() ),
                    format( "This %s cannot be opened on the selected target. Please select a database, collection, or view in the connection tree and try again.",
                            selectedItem.describeType() )
            );
        } else if ( selectedItem instanceof IntelliShellBookmarkType ) {
            DialogUtils.showWarning(
                    getShell(), format( "Error opening %s", selectedItem.describeType() ),
                    format( "This %s cannot be opened on the selected target. Please select a server, database, collection, or view in the connection tree and try again.",
                            selectedItem.describeType() )
            );
        } else if ( selectedItem instanceof QueryBookmarkType || selectedItem instanceof AggregationBookmarkType ) {
            DialogUtils.showWarning(
                    getShell(), format( "Error opening %s", selectedItem.describeType() ),
                    format(
                            "This %s cannot be opened on the selected target. " +
                            "Please select a collection or view in the connection tree and try again.",
                            selectedItem.describeType() )
            );
        }
    }

    @Override
    protected void openCollectionTab()
    {
        if ( getSelectedNode() instanceof DocNode ) {
            DocNode node = (DocNode)getSelectedNode();
            // An unavailable node returns without closing, so another target can be picked.
            if ( node.isUnavailable() ) return;
            DocumentTab tab = appWindow.openDocument( node.getConnection(), node.getDatabaseName(), node.getName(), dialogKey );
            if ( tab == null ) return;
            tab.openItem( selectedItem, true );
        } else if ( getSelectedNode() instanceof ViewTreeNode) {
            ViewTreeNode node = (ViewTreeNode)getSelectedNode();
            if ( node.isUnavailable() ) return;
            ViewInfo viewInfo = node.getConnection().findView( node.getDatabaseName(), node.getName() );
            ViewTab tab = appWindow.openTab( node.getConnection(), node.getDatabaseName(), viewInfo );
            if ( tab == null ) return;
            tab.openItem( selectedItem, true );
        }

        // Reached when a tab opened, or when the node is neither a document nor a view node.
        setReturnCode( TabType.COLLECTION_TAB.ordinal() );
        close();
    }

    @Override
    protected void openScriptEditor()
    {
        // host stays null except for a replica member. db stays null for node kinds not matched
        // below.
        ReplicaSetMemberDescription host = null;
        Connection3 conn = getSelectedNode().getConnection();
        String db = null;

        // The first matching instanceof wins, so the order matters where these node classes share
        // supertypes.
        if ( getSelectedNode() instanceof DocNode ) {
            db = ((DocNode)getSelectedNode()).getDatabaseName();
        } else if(getSelectedNode() instanceof ViewTreeNode) {
            db = ((ViewTreeNode)getSelectedNode()).getDatabaseName();
        } else if ( getSelectedNode() instanceof DatabaseNode ) {
            db = getSelectedNode().getName();
        } else if ( getSelectedNode() instanceof ConnectionNode ) {
            ConnectionNode cn = (ConnectionNode) getSelectedNode();
            // A "test" database is preferred. Otherwise the first database is used, and a
            // connection with none leaves db null.
            if(cn.findChild("test") != null) {
                db = "test";
            } else {
                List<DatabaseNode> children = cn.getDatabases();
                if(!children.isEmpty())
                    db = children.get(0).getName();
            }
        } else if ( getSelectedNode() instanceof ReplicaMemberNode ) {
            final ReplicaMemberNode sourceOpt = (ReplicaMemberNode)getSelectedNode();
            host = sourceOpt.getMember();
            Logger.debug( "Opening IntelliShell to replica member {0}", host );
            // The member's grandparent is cast to ConnectionNode. Any other tree shape throws
            // ClassCastException.
            ConnectionNode cn = (ConnectionNode) getSelectedNode().getParent().getParent();
            if(cn.findChild("test") != null) {
                db = "test";
            } else {
                List<DatabaseNode> children = cn.getDatabases();
                if(!children.isEmpty())
                    db = children.get(0).getName();
            }
        } else if ( getSelectedNode() instanceof ReplicaNode ) {
            db = ((ReplicaNode)getSelectedNode()).getDatabaseName();
        } else if ( getSelectedNode() instanceof FilterableLeaf) {
            FilterableLeaf node = (FilterableLeaf)getSelectedNode();
            if(node.getFilter() != null)
                db = node.getFilter().getName();
        } else if ( getSelectedNode() instanceof ShardNode ) {
            db = ((ShardNode)getSelectedNode()).getDatabaseName();
        } else if ( getSelectedNode() instanceof GridFsNode ) {
            db = ((GridFsNode)getSelectedNode()).getDatabaseName();
        } else if ( getSelectedNode() instanceof TimeSeriesNode ) {
            db = ((TimeSeriesNode)getSelectedNode()).getDatabaseName();
        } else if ( getSelectedNode() instanceof ViewNode ) {
            db = ((ViewNode)getSelectedNode()).getDatabaseName();
        }

        ReplicaSetMemberDescription finalHost = host;
        appWindow.openScriptEditor(
                appWindow.getSession().getParentShell(),
                conn,
                db,
                null,
                "",
                (finalHost != null) ? () -> finalHost : null,
                getSelectedNode()::getColor,
                (src) -> {
                    // The item is loaded only if the opened tab's content is a ScriptEditor.
                    TabContent panel = src.getContent();
                    if ( panel instanceof ScriptEditor ) {
                        ((ScriptEditor)panel).openItem( selectedItem, true );
                    }
                },
                (e) -> {},
                null, null,
                dialogKey
        );

        setReturnCode( TabType.INTELLI_SHELL.ordinal() );
        close();
    }

    @Override
    protected void openAggregationEditor()
    {
        // Throws ClassCastException if the selected node is not an AbstractCollectionNode.
        AbstractCollectionNode node = (AbstractCollectionNode) getSelectedNode();

        if(node.isUnavailable()) return;

        Connection3 conn = node.getConnection();
        AggregationHost agHost = appWindow.openAggregation(appWindow.getSession().getParentShell(), conn, node.getDatabaseName(), node.getName(), "bookmarkDialog");

        // When no host is returned, the return code is still set and the dialog closes.
        if(agHost != null) {
            agHost.openItem(selectedItem, true);
        }

        setReturnCode(TabType.AGGREGATION_EDITOR.ordinal());
        close();
    }

    @Override
    protected void openSqlQuery()
    {
        SqlQueryTab tab = null;
        // Document and view nodes open on their collection. Replica and database nodes open with
        // no collection.
        if (getSelectedNode() instanceof DocNode || getSelectedNode() instanceof ViewTreeNode) {
            AbstractCollectionNode node = (AbstractCollectionNode)getSelectedNode();
            // An unavailable node returns without closing.
            if(node.isUnavailable())return;
            tab = appWindow.openSqlQueryTab(appWindow.getSession().getParentShell(), node.getConnection(), node.getDatabaseName(), node.getName(), "bookmarkDialog");
        } else if (getSelectedNode() instanceof ReplicaNode) {
            ReplicaNode node = (ReplicaNode)getSelectedNode();
            tab = appWindow.openSqlQueryTab(appWindow.getSession().getParentShell(), node.getConnection(), node.getDatabaseName(), null, "bookmarkDialog");
        } else if (getSelectedNode() instanceof DatabaseNode) {
            DatabaseNode node = (DatabaseNode) getSelectedNode();
            tab = appWindow.openSqlQueryTab(appWindow.getSession().getParentShell(), node.getConnection(), node.getName(), null, "bookmarkDialog");
        }

        // The return code is set only when a tab opened, but the dialog closes either way. Without
        // a tab it closes with -1.
        if ( null != tab ) {
            tab.openQueryItem( selectedItem, true );
            setReturnCode( TabType.SQL_TAB.ordinal() );
        }

        close();
    }
}
