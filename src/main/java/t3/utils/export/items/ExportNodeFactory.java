package t3.utils.export.items;

import java.util.UUID;

import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.ViewTreeNode;

/**
 * Makes export sources of the nodes of the connection tree.
 */
public final class ExportNodeFactory {

	private ExportNodeFactory() {
	}

	/**
	 * The source of a connection, database, collection or view node; null for any other object.
	 */
	public static ConnectionExportSource toExportSource(Object node) {
		if (!(node instanceof ConnectionTreeNode)) {
			return null;
		}
		ConnectionTreeNode source = (ConnectionTreeNode) node;
		UUID id = source.getConnection().getId();
		if (node instanceof ConnectionNode) {
			return new ServerItem(id, source.getDisplayName());
		}
		if (node instanceof DatabaseNode) {
			return new DatabaseItem(id, source.getName());
		}
		if (node instanceof ViewTreeNode) {
			return new ViewItem(id, ((ViewTreeNode) node).getDatabaseName(), source.getName());
		}
		if (node instanceof CollectionNode) {
			return new CollectionItem(id, ((CollectionNode) node).getDatabaseName(), source.getName());
		}
		return null;
	}

	/*
	 * The kinds of nodes that can't be an export source, each with its own message where a node is
	 * dropped on a unit's source. The connection tree of this program shows connections,
	 * databases, collections, views and GridFS buckets only, so no node it holds is of these kinds.
	 */

	public static boolean isIndex(ConnectionTreeNode node) {
		return false;
	}

	public static boolean isPlaceholder(ConnectionTreeNode node) {
		return false;
	}

	public static boolean isFunction(ConnectionTreeNode node) {
		return false;
	}

	public static boolean isUser(ConnectionTreeNode node) {
		return false;
	}

	public static boolean isRole(ConnectionTreeNode node) {
		return false;
	}
}
