package app.query.tree;

import app.sharing.ConnectionType;
import t3.utils.gui.images.IconName;

/**
 * The personal scope of the sharing tree: the user's own connections, tasks and saved queries.
 */
public class RootNode extends QueryNode {

	public RootNode(ConnectionType filterType) {
		super("My resources", filterType);
	}

	@Override
	public boolean isPersonal() {
		return true;
	}

	@Override
	public IconName getIcon() {
		return IconName.OpenConnectionsTreeFolder;
	}
}
