package app.query.tree;

import java.util.List;

import app.share.ui.SharedItem;
import app.sharing.ResourceNode;

/**
 * What a section of the sharing tree lists of one kind of connection (MongoDB or SQL): the user's
 * own saved connections and the shared ones. The connection managers provide it.
 *
 * <p>Not the connection manager dialog's app.utils.connman.ConnectionManagerBase, which has other
 * members.</p>
 */
public interface ConnectionManagerBase {

	/** The user's own saved connections of this kind. */
	OwnResources getSharing();

	/** The shared connections of this kind that the sharing service gave. */
	SharedResources getRegistry();

	/** The resources of one kind that the user keeps. */
	@FunctionalInterface
	interface OwnResources {

		List<? extends ResourceNode> getTeams();
	}

	/** The shared resources of one kind. */
	@FunctionalInterface
	interface SharedResources {

		List<? extends SharedItem> listAllResources();
	}
}
