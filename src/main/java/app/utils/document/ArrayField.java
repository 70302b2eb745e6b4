package app.utils.document;

import java.util.List;

/**
 * An array: a node whose children are its elements, named by their index.
 */
public class ArrayField extends CollectionNode {

	public ArrayField(final String name) {
		super(name, FieldType.ARRAY);
	}

	/**
	 * The elements in order (the live list).
	 */
	public List getElements() {
		return children();
	}

	/**
	 * Appends the element.
	 */
	public void addElement(final DocNode node) {
		addChild(node);
	}

	/**
	 * The element with the given index name (e.g. "0"), or null.
	 */
	public DocNode findElement(final String indexName) {
		return findChild(indexName);
	}

	@Override
	public DocNode shallowCopy() {
		final ArrayField copy = new ArrayField(name);
		for (DocNode child : children()) {
			copy.addChild(child.shallowCopy());
		}
		return copy;
	}
}
