package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that holds other nodes: a document ({@link DocObject}) or an array ({@link ArrayField}).
 * The children are kept, in order, as the node's value.
 */
public abstract class CollectionNode extends DocNode {

	protected CollectionNode(final String name, final FieldType type) {
		super(name, type, new ArrayList<DocNode>());
	}

	@SuppressWarnings("unchecked")
	protected List<DocNode> children() {
		return (List<DocNode>) value;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public int getChildCount() {
		return children().size();
	}

	/**
	 * The children in order (the live list).
	 */
	@Override
	public List getChildren() {
		return children();
	}

	/**
	 * The child at the given position.
	 */
	public DocNode getChild(final int index) {
		return children().get(index);
	}

	@Override
	public DocNode findChild(final String name) {
		for (DocNode node : children()) {
			if (node.name != null && node.name.equals(name)) {
				return node;
			}
		}
		return null;
	}

	/** Whether a child has the given name. */
	public boolean hasField(final String name) {
		return findChild(name) != null;
	}

	/**
	 * Appends the node and makes this node its parent and this node's document its document.
	 */
	public void addChild(final DocNode node) {
		adopt(node);
		children().add(node);
	}

	/**
	 * Inserts the node at the given position (appends when the position is past the end).
	 */
	public void insertAt(final DocNode node, final int index) {
		adopt(node);
		children().add(Math.max(0, Math.min(index, children().size())), node);
	}

	/**
	 * Removes the child with the given name, if there is one.
	 */
	public void removeField(final String name) {
		final DocNode node = findChild(name);
		if (node != null) {
			removeChild(node);
		}
	}

	public void removeChild(final DocNode node) {
		if (children().remove(node)) {
			node.setParent(null);
		}
	}

	private void adopt(final DocNode node) {
		node.setParent(this);
		// A document added to a result set stays its own document.
		node.bLT = node instanceof RootNode ? (RootNode) node : bLT;
		if (this instanceof ArrayField) {
			node.bLW = (ArrayField) this;
		}
	}

	/**
	 * The descendants of the given type, children first, then those found inside each child
	 * container.
	 */
	public List getChildrenOfType(final FieldType type) {
		final List<DocNode> list = new ArrayList<>();
		for (DocNode node : children()) {
			if (node.getType() == type) {
				list.add(node);
			}
		}
		for (DocNode node : children()) {
			if (node instanceof CollectionNode) {
				list.addAll(((CollectionNode) node).getChildrenOfType(type));
			}
		}
		return list;
	}
}
