package app.utils.document;

/**
 * A node that stands for a whole result shown as a single tree, such as the output of a command:
 * the document tree shows only this node, and its fields count as roots of the tree.
 */
public class TopLevelNode extends DocObject {

	public TopLevelNode(final String name) {
		super(name);
	}
}
