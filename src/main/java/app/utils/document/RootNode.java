package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.DocumentContext;

/**
 * Root document item: a {@link DocObject} with a key, a version and a dirty
 * flag.
 *
 */
public class RootNode extends DocObject {

	// Name of the keyed child of this document
	private String bBB;

	// Version of the root document
	private int bLO;

	// is this document dirty
	protected volatile boolean bLP = false;

	// Lock flag of the document
	public boolean bLQ = false;

	// The document of the other side when documents are compared
	private RootNode counterpart;

	/**
	 * Contructs a new root node with empty name and key.
	 */
	public RootNode() {
		this("", "");
	}

	/**
	 * Constructs a new root item with the given name and key.
	 *
	 * @param name
	 *            Item name.
	 * @param key
	 *            Name of the keyed child.
	 */
	public RootNode(final String name, final String key) {
		// The root is its own document, which makes isRoot true and gives children a document to
		// reach.
		super(name);

		bBB = key;
		bLT = this;
		type = FieldType.DOCUMENT;
		bLO = 0;
	}

	/**
	 * Creates a copy of this document.
	 *
	 * @return Document root item (cloned).
	 */
	public RootNode copyDocument() {
		// Children are shallow copies. Version, lock flag and dirty state are not carried over,
		// though addChild marks the copy dirty.
		final RootNode r = new RootNode();

		r.bBB = bBB;
		r.bLT = r;
		r.name = name;

		for (DocNode node : (List<DocNode>) getChildren()) {
			r.addChild(node.shallowCopy());
		}

		return r;
	}

	@Override
	public DocNode shallowCopy() {
		return copyDocument();
	}

	/**
	 * Gets the child item associated with this document's key name.
	 *
	 * @return Keyed document item (subroot).
	 */
	public DocNode getKeyedChild() {
		// Null when no child has the key name.
		return findChild(bBB);
	}

	/**
	 * Gets the value of the keyed child with this document's key name.
	 *
	 * @return Value of the subroot.
	 */
	public Object getKeyedValue() {
		final DocNode node = getKeyedChild();
		if (node == null) {
			return null;
		}

		return node.getValue();
	}

	public Object acceptKeyed(final DocumentContext wdb) {
		final DocNode node = getKeyedChild();
		if (node == null) {
			return null;
		}
		return node.accept(wdb);
	}

	/**
	 * The document this one is compared with (the other side of a compare view); null when none.
	 */
	public RootNode getCounterpart() {
		return counterpart;
	}

	public void setCounterpart(final RootNode counterpart) {
		this.counterpart = counterpart;
	}

	/**
	 * Gets the key name for this item within the document.
	 *
	 * @return Key string.
	 */
	public String getRootKey() {
		return bBB;
	}

	/**
	 * Gets a list of children items.
	 *
	 * @param type
	 *            Field type to search for.
	 * @param nested
	 *            Also search inside collection children ?
	 * @return List of zero or more items.
	 */
	public List childrenOfType(final FieldType type, final boolean nested) {
		// Direct children of the type. With nested set, this adds what each CollectionNode child
		// returns from getChildrenOfType.
		final List list = ((List<DocNode>) getChildren()).stream().filter(node -> node.getType() == type)
			.collect(Collectors.toList());
		if (nested) {
			for (final DocNode n : ((List<DocNode>) getChildren()).stream().filter(cn -> cn instanceof CollectionNode).collect(
				Collectors.toList())) {
				// need to traverse more
				list.addAll(((CollectionNode) n).getChildrenOfType(type));
			}
		}
		return list;
	}

	/**
	 * The fields of this document: the top-level ones, with nested also every node below them, in
	 * pre order.
	 */
	public List<DocNode> getFields(final boolean nested) {
		final List<DocNode> fields = new ArrayList<>();
		for (final DocNode child : (List<DocNode>) getChildren())
			fields.addAll(nested ? (List<DocNode>) child.preOrderList() : List.of(child));
		return fields;
	}

	/**
	 * The nodes of this document by top-level field: each top-level field's name maps to the
	 * field and every node below it, in pre order.
	 *
	 * @param leavesOnly
	 *            only the nodes with a plain value, no documents or arrays
	 */
	public Map getFieldMap(final boolean leavesOnly) {
		final Map<String, List<DocNode>> map = new LinkedHashMap<>();
		for (final DocNode child : (List<DocNode>) getChildren()) {
			final List<DocNode> nodes = map.computeIfAbsent(child.getName(), name -> new ArrayList<>());
			for (final DocNode node : (List<DocNode>) child.preOrderList()) {
				if (!leavesOnly || !node.isContainer())
					nodes.add(node);
			}
		}
		return map;
	}

	@Override
	protected void sortChildren() {
		// Expects the value to be the ArrayList of children.
		final ArrayList cp = (ArrayList) value;
		sortedChildren = new DocNode[0];
		sortedChildren = (DocNode[]) (cp.toArray(sortedChildren));
		// check if first element is the keyed child
		final int size = cp.size();
		int start = 0;
		if (!cp.isEmpty()) {
			// The keyed child stays in front only when it is already first. For example, [key, c,
			// a] sorts to [key, a, c], while a keyed child elsewhere is sorted with the rest.
			if (((DocNode) cp.get(0)).name.equals(this.bBB))
				start = 1;
		}
		// ... sort other children
		Arrays.sort(sortedChildren, start, size, childComparator);
	}

	@Override
	public void addChild(final DocNode node) {
		// Set before delegating, so the flag stays set even if adding fails. Nothing here ever
		// clears it.
		bLP = true;
		super.addChild(node);
	}

	/**
	 * Sets the key name for this item within the document.
	 *
	 * @param rootKey
	 *            Key string.
	 */
	public void setRootKey(final String rootKey) {
		this.bBB = rootKey;
	}

	/**
	 * Gets the version of this item.
	 *
	 * @return Version value for this document item or 0.
	 */
	public int getVersion() {
		return bLO;
	}

	/**
	 * Sets the version associated with this root node.
	 *
	 * @param version
	 *            Version value.
	 */
	public void setVersion(final int version) {
		this.bLO = version;
	}

	/**
	 * Returns true if this document is dirty and false otherwise.
	 *
	 * @return true (or false if it's clean).
	 */
	public boolean isDirty() {
		return bLP;
	}

	/**
	 * Always returns the empty string for root item.
	 *
	 * @return the empty string
	 */
	@Override
	public String getPath() {
		// An empty root path means child paths begin with their own name.
		return "";
	}

	/*
	 * XStream serialization aliases.
	 */

	public static void registerConverters(final XStream stream) {
		// Same three-alias scheme as DocNode. A missing field stops the remaining registrations.
		stream.aliasType("t3.utils.document.g", RootNode.class);
		try {
			stream.aliasField("aWq", RootNode.class, RootNode.class
				.getDeclaredField("bBB").getName());
			stream.aliasField("bge", RootNode.class,
				RootNode.class.getDeclaredField("bLO").getName());
			stream.aliasField("bgf", RootNode.class,
				RootNode.class.getDeclaredField("bLP").getName());
			stream.aliasField("bgg", RootNode.class,
				RootNode.class.getDeclaredField("bLQ").getName());
			stream.aliasField("aXs", RootNode.class, RootNode.class
				.getDeclaredField("bBB").getName());
			stream.aliasField("bhg", RootNode.class,
				RootNode.class.getDeclaredField("bLO").getName());
			stream.aliasField("bhh", RootNode.class,
				RootNode.class.getDeclaredField("bLP").getName());
			stream.aliasField("bhi", RootNode.class,
				RootNode.class.getDeclaredField("bLQ").getName());
			stream.aliasField("aXO", RootNode.class, RootNode.class
				.getDeclaredField("bBB").getName());
			stream.aliasField("bhI", RootNode.class,
				RootNode.class.getDeclaredField("bLO").getName());
			stream.aliasField("bhJ", RootNode.class,
				RootNode.class.getDeclaredField("bLP").getName());
			stream.aliasField("bhK", RootNode.class,
				RootNode.class.getDeclaredField("bLQ").getName());
		} catch (final NoSuchFieldException e) {
			Logger.error(e, "Field not found");
		}
	}

}
