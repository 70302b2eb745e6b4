package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A (sub)document: a node whose children are its named fields.
 */
public class DocObject extends CollectionNode {

	/** Orders fields by name. */
	protected static final Comparator<DocNode> childComparator = Comparator.comparing(DocNode::getName,
			Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));

	/** The fields in name order, as built by {@link #sortChildren()}. */
	protected transient DocNode[] sortedChildren;

	public DocObject(final String name) {
		super(name, FieldType.DOCUMENT);
	}

	/**
	 * Fills {@link #sortedChildren} with the fields in name order.
	 */
	protected void sortChildren() {
		sortedChildren = children().toArray(new DocNode[0]);
		java.util.Arrays.sort(sortedChildren, childComparator);
	}

	/**
	 * All leaf fields below this document (fields of embedded documents and arrays included), for
	 * the flat view.
	 */
	public Object[] flatChildren() {
		final ArrayList<Object> list = new ArrayList<>();
		for (DocNode child : children()) {
			list.addAll(child.getLeaves());
		}
		return list.toArray();
	}

	@Override
	public DocNode shallowCopy() {
		final DocObject copy = new DocObject(name);
		for (DocNode child : children()) {
			copy.addChild(child.shallowCopy());
		}
		return copy;
	}

	/*
	 * XStream serialization aliases.
	 */
	public static void registerConverters(final XStream stream) {
		DocNode.registerConverters(stream);
		stream.omitField(DocObject.class, "sortedChildren");
	}
}
