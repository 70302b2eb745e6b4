package app.query.tree;

import java.util.Collection;

import t3.utils.gui.images.IconName;

/**
 * Base of every node of the sharing tree: the scope roots ({@link QueryNode}), their type sections,
 * the resources below them and the virtual folders (quick share, folder invites).
 * <p>A node knows its parent; the scope (personal or shared folder), read-only state and owning
 * folder are taken from the nearest {@link QueryNode} above it.</p>
 */
public abstract class TreeNode {

	private TreeNode parent;

	protected TreeNode(TreeNode parent) {
		this.parent = parent;
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Re-attaches the node below {@code parent}, or below {@code fallback} when the parent is
	 * unknown (null).
	 */
	public void setParent(TreeNode parent, TreeNode fallback) {
		this.parent = parent != null ? parent : fallback;
	}

	public abstract String getName();

	public abstract IconName getIcon();

	public abstract Collection getChildren();

	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	/** Rebuilds the children of this node from the model. */
	abstract void refresh();

	/** Rebuilds the node; the tree provider calls this before refreshing the viewer. */
	public void load() {
		refresh();
	}

	/**
	 * Calls the {@link ResourceVisitor} overload of this node's type; the most specific type is
	 * tested first, so a saved query goes to visitSavedQuery and not to visitResource.
	 */
	public void accept(ResourceVisitor visitor) {
		if (this instanceof RootNode node) {
			visitor.visit(node);
		} else if (this instanceof FolderNode node) {
			visitor.visit(node);
		} else if (this instanceof ShareNode node) {
			visitor.visit(node);
		} else if (this instanceof ActivityNode node) {
			visitor.visit(node);
		} else if (this instanceof TaskFolderNode node) {
			visitor.visit(node);
		} else if (this instanceof QueriesSection node) {
			visitor.visit(node);
		} else if (this instanceof ConnectionNode node) {
			visitor.visit(node);
		} else if (this instanceof AsyncResultNode node) {
			visitor.visit(node);
		} else if (this instanceof TaskNode node) {
			visitor.visit(node);
		} else if (this instanceof SavedQueryNode node) {
			visitor.visitSavedQuery(node);
		} else if (this instanceof ValueNode node) {
			visitor.visit(node);
		} else if (this instanceof QuickShareFolderNode node) {
			visitor.visit(node);
		} else if (this instanceof DataTreeEditor node) {
			visitor.visit(node);
		} else if (this instanceof PlaceholderSection node) {
			visitor.visit(node);
		} else if (this instanceof ResourceSection node) {
			visitor.visitResource(node);
		}
	}

	/** True when the node lies in the personal scope (below the connections root). */
	public boolean isPersonal() {
		return parent != null && parent.isPersonal();
	}

	public boolean isReadOnly() {
		return parent != null && parent.isReadOnly();
	}

	public boolean isFolder() {
		return true;
	}

	public boolean isVisible() {
		return true;
	}

	/** Whether the label provider shows the name with the expansion state (folders, sections). */
	public boolean shouldUseNameExpansionHack() {
		return false;
	}

	/** Whether the node is greyed out until the user's e-mail is verified. */
	public boolean needsVerification() {
		return false;
	}

	/**
	 * Whether the node stands for no connection of its own (a root, section or folder): the
	 * connection manager neither opens nor copies it.
	 */
	public boolean matchesFilter() {
		return !(this instanceof ResourceNode);
	}

	/** The scope that grants the rights on the node (see {@link #getOwnerFolder()}); null for none. */
	public QueryNode getAuth() {
		return getOwnerFolder();
	}

	/** Whether the node may be changed: it is not read-only in its scope. */
	public boolean isAuthValid() {
		return !isReadOnly();
	}

	/** The scope root (connections root or shared folder) that this node belongs to. */
	public QueryNode getOwnerFolder() {
		TreeNode node = this;
		while (node != null && !(node instanceof QueryNode)) {
			node = node.getParent();
		}
		return (QueryNode) node;
	}
}
