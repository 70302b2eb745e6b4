/*
 * Declares the operations the main window offers to the rest of the GUI. These cover opening,
 * finding and closing MongoDB connections, acting on items in the connection tree, and running
 * queries, edits and scripts against a collection. It also gives access to settings and
 * preferences. It extends FindPanelHost and redeclares findDocument from it. Many operations
 * address their target by the same triple of an OpenConnection, a database name and a collection
 * name.
 */
package app.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;

import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.index.model.IndexDefinition;
import eldanex.gui.validation.ValidatorOptions;
import app.utils.CollectionStats;
import t3.utils.auth.AuthManager;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionProgress;
import app.utils.connman.model.ServerDescription;
import app.utils.document.RootNode;
import app.utils.document.TreeDocument;
import t3.utils.fields.CommandId;
import t3.utils.functions.FunctionStore;
import t3.utils.json.JsonParseException2;
import t3.utils.settings.UserSettings;
import t3.utils.source.ScriptCallback;
import t3.utils.source.SourceNode;
import t3.utils.source.ViewSettings;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.ViewTreeNode;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

public interface MainWindowActions extends FindPanelHost {
	/**
	 * getConnection and getConnectionById take a boolean named connect; any effect it has is
	 * decided by the implementation.
	 */
	OpenConnection getConnection(boolean connect);

	OpenConnection getConnectionById(UUID id, boolean connect);

	/**
	 * Asynchronous counterpart of getConnectionById; it returns a ListenableFuture instead of the
	 * connection.
	 */
	ListenableFuture connectAsync(UUID id, boolean connect);

	OpenConnection findConnection(UUID id);

	/**
	 * Looks a connection up from a Connection2 object, whereas findConnection uses a UUID.
	 */
	OpenConnection getConnectionFor(Connection2 connection);

	/**
	 * There are three openSession forms. This one returns the OpenConnection directly, the async form
	 * returns a future, and the third takes options and a ConnectionAction and returns nothing.
	 */
	OpenConnection openSession(Connection2 connection, ServerDescription server);

	/**
	 * Returns a future rather than blocking, and addresses the connection by id like connectAsync.
	 */
	ListenableFuture disconnectAsync(UUID id);

	ListenableFuture openSessionAsync(Connection2 connection, ServerDescription server);

	/**
	 * Returns nothing, so any outcome reaches the caller only through the progress options and the
	 * ConnectionAction it is given.
	 */
	void openSession(Connection2 connection, ConnectionProgress options, ServerDescription server, ConnectionAction action);

	boolean isConnected(OpenConnection connection);

	void setConnectionProperty(OpenConnection connection, Object value);

	void refreshAll();

	/**
	 * deleteItems, copyItems and moveItems take raw Lists, so the element type is not checked at
	 * compile time.
	 */
	void deleteItems(List items);

	void copyItems(List items);

	void moveItems(List items);

	void refreshNode(CollectionNode node);

	void refreshView(ViewTreeNode node);

	/**
	 * Takes every creation option in one call: capped flag, size and document limit, storage
	 * engine, validator, optional collation, expiry flag and seconds, time-series options,
	 * clustered-index options, and a free-form string of extra options.
	 */
	void createCollection(DatabaseNode database, String collectionName, boolean capped, long size, long maxDocuments,
			String storageEngine, ValidatorOptions validatorOptions, Optional collation, boolean expireEnabled,
			long expireAfterSeconds, TimeSeriesOptions timeSeriesOptions, ClusteredIndexOptions clusteredIndexOptions,
			String extraOptions);

	void dropCollection(DatabaseNode database);

	void showDialog(ConnectionNode node);

	void exportItems(List items);

	void importItems(List items);

	void setItemsVisible(List items, boolean visible);

	/**
	 * Returns nothing and takes a Consumer callback, so its result is delivered through the
	 * callback rather than returned.
	 */
	void executeQueryWithCallback(OpenConnection connection, String database, String collection, IndexDefinition index,
			boolean force, String query, Function mapper, Consumer callback);

	void loadValues(OpenConnection connection, String database, String collection, String field, Function mapper);

	void loadChildren(OpenConnection connection, String database, String collection, Function mapper);

	void loadCollection(OpenConnection connection, String database, String collection, ValidatorOptions validatorOptions,
			Consumer callback);

	/**
	 * Redeclared from FindPanelHost with a RootNode result and JsonParseException2 in its throws
	 * clause.
	 */
	@Override
	RootNode findDocument(String text) throws JsonParseException2;

	AuthManager getAppSettings();

	FunctionStore getPreferences();

	UserSettings getUserSettings();

	CollectionStats buildView(TreeDocument document);

	/**
	 * canApplyChanges and applyChangesCheck take identical parameters: a source node, text, start
	 * and end offsets, view settings and a limit.
	 */
	boolean canApplyChanges(OpenConnection connection, String database, String collection, SourceNode source, String text, int start, int end, ViewSettings settings, int limit);

	boolean applyChangesCheck(OpenConnection connection, String database, String collection, SourceNode source, String text, int start, int end, ViewSettings settings, int limit);

	/**
	 * Shares its exact parameter list with canUpdateRow; compared with the apply-changes pair,
	 * both add a boolean flag after the text.
	 */
	boolean updateRow(OpenConnection connection, String database, String collection, SourceNode source, String text, boolean flag, int start, int end, ViewSettings settings, int limit);

	boolean canUpdateRow(OpenConnection connection, String database, String collection, SourceNode source, String text, boolean flag, int start, int end, ViewSettings settings, int limit);

	/**
	 * The three save forms differ only in their tail: a target string, nothing, or two boolean
	 * options.
	 */
	void saveItems(OpenConnection connection, String database, String collection, SourceNode source, List items, String target);

	void saveAllItems(OpenConnection connection, String database, String collection, SourceNode source, List items);

	void saveItemsWithOptions(OpenConnection connection, String database, String collection, SourceNode source, List items, boolean firstOption, boolean secondOption);

	/**
	 * runScript and runScriptWithTarget differ only in the trailing target string, which
	 * canRunScript also takes.
	 */
	void runScript(OpenConnection connection, String database, String collection, SourceNode source, ScriptCallback callback);

	void runScriptWithTarget(OpenConnection connection, String database, String collection, SourceNode source, ScriptCallback callback, String target);

	void selectMode(SourceNode source);

	boolean canRunScript(OpenConnection connection, String database, String collection, SourceNode source, ScriptCallback callback, String target);

	void closeAll();

	/**
	 * Returned as a raw Collection, so callers receive untyped elements.
	 */
	Collection getOpenedItems();

	/**
	 * canHandle and getMenuItems are both keyed by a CommandId.
	 */
	boolean canHandle(CommandId command);

	List getMenuItems(CommandId command);
}
