package t3.utils.bookmark;

import java.util.Collection;

import t3.utils.gui.images.IconName;

/**
 * A node of a tree, with a name, an icon, a parent and children
 *
 */
public interface TreeItemNode {

	void refresh();

	String getName();

	IconName getIcon();

	TreeItemNode getParent();

	Collection getChildren();

	/**
	 * This is true only for the node with no parent.
	 */
	default boolean isRoot() {
		return getParent() == null;
	}

}
