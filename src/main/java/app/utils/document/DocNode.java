package app.utils.document;

import com.google.common.collect.Lists;
import com.google.common.collect.TreeTraverser;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.DocumentContext;
import app.utils.TextUtils;
import t3.utils.format.DocumentFormatter;
import app.utils.meta.Location;

/**
 * A document item, either a plain value or a container of other items.
 *
 */
public class DocNode {

	// dollar sign path segment, skipped when resolving paths
	public static final String bLR = "$";

	// Arbitrary objects attached to this node, keyed by class
	private Map bLS = null;

	// Item type
	protected FieldType type;

	// Item name
	protected String name;

	// Item value
	protected Object value;

	// Root document of this node
	protected RootNode bLT = null;

	// Parent of the document node
	protected DocNode bLU = null;

	// If this is set to true, then this field is considered as being "marked".
	protected boolean bLV = false;

	// If this is set to true, then the field is considered as being hidden.
	protected boolean IW = false;

	// The item label
	protected String bej = "";

	// Associated array field
	protected ArrayField bLW = null;

	// Data matching information
	private DiffStatus bLX = DiffStatus.IDENTICAL;

	// Location meta-information of this node
	private Location bLY;

	// Required node ?
	private boolean bLZ;

	// Node which this node is built on
	private DocNode bMa;

	/**
	 * Return a map describing the node with its type, name and value.
	 */
	public Map toMap() {
		// Keys go in the fixed order type, name, value, which is the order fromMap reads them back
		// in.
		final Map map = new LinkedHashMap<>();
		map.put("type", type.getDescription());
		map.put("name", name);
		map.put("value", value);

		return map;
	}

	public static DocNode fromMap(final Map map) {
		// Expects the three keys written by toMap. A missing "name" or "value" gives a null name
		// or value, not an error.
		final FieldType type = FieldType.fromString((String) map.get("type"));
		final String s = (String) map.get("name");
		final Object o = map.get("value");
		return new DocNode(s, type, o);
	}

	/**
	 * Constructor without parent.
	 *
	 * @param name
	 *            Item name.
	 * @param type
	 *            Item type.
	 */
	public DocNode(final String name, final FieldType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Constructor without parent with value.
	 *
	 * @param s
	 *            Item name.
	 * @param type
	 *            Item type.
	 * @param value
	 *            Item value.
	 */
	public DocNode(final String s, final FieldType type, final Object value) {
		// Delegates so the name and type are set in one place.
		this(s, type);
		this.value = value;
	}

	/**
	 * Constructor with parent and no value.
	 *
	 * @param parent
	 *            Item parent.
	 * @param s
	 *            Item name.
	 * @param type
	 *            Item type.
	 */
	public DocNode(final DocNode parent, final String s, final FieldType type) {
		// Parent constructors set only the parent. The root document field stays null until
		// something else assigns it.
		this.bLU = parent;
		this.name = s;
		this.type = type;
	}

	/**
	 * Constructor with parent and value.
	 *
	 * @param parent
	 *            Item parent.
	 * @param name
	 *            Item name.
	 * @param type
	 *            Item type.
	 * @param value
	 *            Item value.
	 */
	public DocNode(final DocNode parent, final String name,
		final FieldType type, final Object value) {
		this.bLU = parent;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public void setParent(final DocNode parent) {
		this.bLU = parent;
	}

	public Optional findOwnExtension(final Class extensionType) {
		// The extension map is created lazily. This lookup never creates it, so a node with no
		// extensions reports empty.
		return Optional.ofNullable(bLS != null ? bLS.get(extensionType) : null);
	}

	public Optional findExtension(final Class extensionType) {
		// Walks up the parent chain and the nearest node wins, so a node's own extension shadows
		// one registered on an ancestor.
		DocNode node = this;
		while (node != null) {
			final Optional optional = node.findOwnExtension(extensionType);
			if (optional.isPresent()) {
				return optional;
			}
			node = node.getParent();
		}
		return Optional.empty();
	}

	public Object getOrCreateExtension(final Class extensionType, final Supplier supplier) {
		// The map must exist before computeIfAbsent. On a ConcurrentHashMap the supplier runs at
		// most once per key. If the supplier returns null, nothing is stored and null is returned.
		ensureExtensions();
		return bLS.computeIfAbsent(extensionType, key -> supplier.get());
	}

	public void putExtension(final Class extensionType, final Object o) {
		ensureExtensions();
		bLS.put(extensionType, o);
	}

	/**
	 * Synchronized so two threads cannot each install a new map and lose the entries put into the
	 * other.
	 */
	private synchronized void ensureExtensions() {
		if (bLS == null) {
			bLS = new ConcurrentHashMap();
		}
	}

	public Object accept(final DocumentContext wdb) {
		return wdb.visit(this);
	}

	public FieldType getType() {
		return type;
	}

	public void setType(final FieldType type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public DocNode getParent() {
		return bLU;
	}

	public DocNode getRoot() {
		DocNode node = this;
		while (node != null && node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	/**
	 * Returns true if the node is capable of having children and false
	 * otherwise.
	 */
	public boolean isContainer() {
		return false;
	}

	/**
	 * Check if the given is a direct or indirect parent (ancestor) of this
	 * node. Can be of help when traversing a document tree or searching for
	 * something on a given node.
	 */
	public boolean hasAncestor(final DocNode node) {
		// Starts at the parent, so a node is never its own ancestor. Nodes are compared by
		// identity, not equality.
		DocNode ancestor = bLU;
		while (ancestor != null) {
			if (ancestor == node) {
				return true;
			} else {
				ancestor = ancestor.bLU;
			}
		}
		return false;
	}

	/**
	 * Gets count of this container's items.
	 *
	 * @return Count of items, if container, otherwise 0.
	 */
	public int getChildCount() {
		return 0;
	}

	/**
	 * Locates an item within this item (only if it's a container).
	 *
	 * @param s
	 *            Item name.
	 * @return Item object, if found, otherwise null.
	 */
	public DocNode findChild(final String s) {
		return null;
	}

	/**
	 * Gets a collection with this item's siblings.
	 *
	 * @return Collection (maybe empty, but never null).
	 */
	public Collection getSiblings() {
		Collection list = new ArrayList();
		// Only valid on a node with a parent, because the parent is dereferenced directly. Only
		// this exact instance is excluded.
		for (DocNode node : (List<DocNode>) bLU.getChildren()) {
			if (node instanceof DocNode && node != this) {
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * Gets this item's 'marked' state which indicates whether it should be
	 * treated specially.
	 *
	 * @return true, if this item is considered "marked".
	 */
	public boolean getMarked() {
		return bLV;
	}

	/**
	 * Marks this item.
	 *
	 * @param m
	 *            True if this item is considered to be "marked".
	 */
	public void setMarked(final boolean m) {
		bLV = m;
	}

	/**
	 * Gets this item's 'Hidden' state which indicates whether it should be shown
	 * in a UI.
	 *
	 * @return True if this item is considered 'Hidden'.
	 */
	public boolean getHidden() {
		return IW;
	}

	/**
	 * Marks this item that it should or should not appear in a UI.
	 *
	 * @param h
	 *            True if this item is considered 'Hidden'.
	 */
	public void setHidden(final boolean h) {
		IW = h;
	}

	/**
	 * Gets the customized label for this item.
	 *
	 * @return Current label or empty string if no label has been set.
	 */
	public String getLabel() {
		return bej;
	}

	/**
	 * Sets a custom label for this item.
	 *
	 * @param lbl
	 *            New label.
	 */
	public void setLabel(final String lbl) {
		bej = lbl;
	}

	/**
	 * Gets this item's root.
	 *
	 * @return Root item.
	 */
	public RootNode getDocument() {
		return bLT;
	}

	public Object getRootTarget() {
		if (bLT != null) {
			// Null when no root document is assigned or it has no child under its key.
			return bLT.getKeyedChild();
		}
		return null;
	}

	public Object getRootTargetValue() {
		if (bLT != null) {
			return bLT.getKeyedValue();
		}
		return null;
	}

	/**
	 * Evaluates this node by resolving the rootTarget.
	 *
	 * @return the resolving result.
	 */
	public Object evaluate(final DocumentContext wdb) {
		if (bLT != null) {
			return bLT.acceptKeyed(wdb);
		}
		return null;
	}

	/**
	 * Computes full path to this item.
	 *
	 * @return Full path as a dot-separated string.
	 */
	public String getPath() {
		// Prepends ancestor names up to, but not including, the RootNode. For example, "b" under
		// "a" under the root gives "a.b".
		final StringBuilder buf = new StringBuilder(name);

		DocNode node = bLU;
		while (node != null && !(node instanceof RootNode)) {
			buf.insert(0, '.');
			buf.insert(0, node.name);
			node = node.bLU;
		}

		return buf.toString();
	}

	/**
	 * Gets a list of names that make the fully-qualified path of this item.
	 *
	 * @return List of names in order from root to item.
	 */
	public List getPathNames() {
		// Same walk as getPath. Inserting at index 0 yields root-to-node order.
		final ArrayList l = new ArrayList();
		l.add(name);

		DocNode node = bLU;
		while (node != null && !(node instanceof RootNode)) {
			l.add(0, node.name);
			node = node.bLU;
		}

		return l;
	}

	/**
	 * Gets a list of items that make the fully-qualified path of this item.
	 *
	 * @return List of document items in order from root to item.
	 */
	public List getPathNodes() {
		final ArrayList l = new ArrayList();
		l.add(this);

		DocNode node = bLU;
		while (node != null && !(node instanceof RootNode)) {
			l.add(0, node);
			node = node.bLU;
		}

		return l;
	}

	/**
	 * Gets whether the parent of this item is a document.
	 *
	 * @return True if the parent of this item is a document.
	 */
	public boolean isDocumentChild() {
		return bLU != null && bLU.getType() == FieldType.DOCUMENT;
	}

	/**
	 * Gets whether this item represents the top-level one in its document.
	 *
	 * @return True if this is the top-level item.
	 */
	public boolean isAtRoot() {
		final String path = getPath();
		// Compares paths, not identity. The result is true only when this node's dotted path
		// equals the document key.
		if (getDocument() == null) {
			return false;
		}
		final String rootKey = getDocument().getRootKey();

		return path.equals(rootKey);
	}

	/**
	 * Gets whether this item is a direct child of an array.
	 *
	 * @return True if the parent of this item is an array.
	 */
	public boolean isArrayElement() {
		return bLU != null && bLU.getType() == FieldType.ARRAY;
	}

	/**
	 * Gets the associated array field.
	 *
	 * @return Container field.
	 */
	public ArrayField getContainer() {
		return bLW;
	}

	public DiffStatus getMatchMode() {
		return bLX;
	}

	public void setMatchMode(final DiffStatus diffStatus) {
		bLX = diffStatus;
	}

	public Location getMetaInfo() {
		return bLY;
	}

	public void setMetaInfo(final Location metaInfo) {
		this.bLY = metaInfo;
	}

	public void resetMatchMode(final DiffStatus diffStatus) {
		bLX = diffStatus;
	}

	public DocNode getOrigin() {
		return bMa;
	}

	public void setOrigin(final DocNode origin) {
		this.bMa = origin;
	}

	public boolean getRequired() {
		return bLZ;
	}

	public void setRequired(final boolean required) {
		this.bLZ = required;
	}

	public DocNode resolve(final List segments, final int base) {
		return resolveRange(segments, base, segments.size());
	}

	public DocNode resolveRange(final List segments, final int start,
		final int end) {
		if (segments == null) {
			return this;
		}

		DocNode node = this;
		// The end is clamped to the list size. A start at or beyond the limit returns this node
		// unchanged.
		final int limit = Math.min(segments.size(), end);
		for (int i = start; i < limit; i++) {
			// The segments here are nodes, not strings. Each step must match both the name and the
			// type of the segment.
			final DocNode segment = (DocNode) segments.get(i);
			if (node instanceof DocObject) {
				node = node.findChild(segment.name);
			} else if (node instanceof ArrayField) {
				node = ((ArrayField) node).findElement(segment.name);
			} else
				node = null;

			// A same-named node of a different type counts as not found, and the whole resolution
			// fails.
			if (node == null || node.getType() != segment.type) {
				return null;
			}
		}

		return node;
	}

	public DocNode resolveSegments(final List segments) {
		// An empty path resolves to this node itself.
		if (segments.isEmpty()) {
			return this;
		}

		DocNode node = this;
		for (int i = 0; i < segments.size(); i++) {
			final String segment = (String) segments.get(i);
			// "$" segments are skipped, so "$.a.b" resolves exactly like "a.b".
			if (segment.equals(bLR)) {
				continue;
			}
			if (node instanceof DocObject) {
				node = node.findChild(segment);
			} else if (node instanceof ArrayField) {
				node = ((ArrayField) node).findElement(segment);
			} else
				node = null;
			if (node == null)
				return null;
		}

		return node;
	}

	/**
	 * Returns Sub Node found from a dot-separated path.
	 */
	public DocNode findByPath(final String path) {
		if (path == null) {
			return null;
		}

		// String.split drops trailing empty strings, so "a.b." resolves like "a.b".
		return resolveSegments(Arrays.asList(path.split("\\.")));
	}

	public Object getValueByPath(final String path) {
		if (path == null) {
			return null;
		}

		final DocNode node = resolveSegments(Arrays.asList(path.split("\\.")));

		if (node == null) {
			return null;
		}

		return node.getValue();
	}

	public DocNode topmostSameMode() {
		// Only statuses in ONE_SIDE_ONLY qualify. Any other status, or none, gives null.
		if (bLX == null) {
			return null;
		}

		if (DiffStatus.ONE_SIDE_ONLY.contains(bLX)) {
			DocNode node = this;
			// Climbs while the parent has the same status, returning the highest node of that
			// unbroken run.
			while (node.bLU != null && bLX.equals(node.bLU.bLX)) {
				node = node.bLU;
			}
			return node;
		}
		return null;
	}

	public boolean valueEquals(final DocNode node) {
		if (node == null) {
			return false;
		}

		// Pattern does not override equals, so two patterns are equal when their flags and source
		// text match. A Pattern never equals a non-Pattern.
		if (value instanceof Pattern) {
			if (node.value instanceof Pattern) {
				final Pattern left = (Pattern) value;
				final Pattern right = (Pattern) node.value;

				return left.flags() == right.flags()
					&& left.pattern().equals(right.pattern());
			} else {
				return false;
			}
		} else if (value instanceof byte[]) {
			// Arrays use identity equals, so byte arrays are compared by content instead.
			if (node.value instanceof byte[]) {
				return Arrays.equals((byte[]) value, (byte[]) node.value);
			} else {
				return false;
			}
		} else {
			return Objects.equals(value, node.value);
		}
	}

	public boolean isEmpty() {
		// Only null, an empty String, an empty Object[] or an empty Collection count as empty. A
		// Map, a number or a primitive array such as byte[] is never empty here.
		if (value == null) {
			return true;
		} else if (value instanceof String) {
			return ((String) value).isEmpty();
		} else if (value instanceof Object[]) {
			return ((Object[]) value).length == 0;
		} else if (value instanceof Collection) {
			return ((Collection) value).isEmpty();
		}

		return false;
	}

	public final boolean isNotEmpty() {
		return !isEmpty();
	}

	@Override
	public String toString() {
		return value == null ? "null" : value.toString();
	}

	/**
	 * Gets the children of this node.
	 *
	 * @return a new empty list for a plain node.
	 */
	public List getChildren() {
		// A fresh list on every call, so adding to it does not change the node.
		return Lists.newArrayList();
	}

	/**
	 * Creates a Pre-Order Traversal List.
	 *
	 * @return a {@code List<DocNode>} in pre order.
	 */
	public List preOrderList() {
		return Lists.newArrayList(TreeTraverser.<DocNode>using(n -> (List<DocNode>) n.getChildren()).preOrderTraversal(this));
	}

	/**
	 * Returns a list all leaves down this node.
	 *
	 * @return {@code List<DocNode>} of all leaf node of this node.
	 */
	public List getLeaves() {
		final List list = new ArrayList();
		// Leafness comes from the field type, not from having children. A container with no
		// children therefore contributes no leaves.
		if (!isLeafType()) {
			for (DocNode child : (List<DocNode>) getChildren()) {
				list.addAll(child.getLeaves());
			}
		} else {
			list.add(this);
		}
		return list;
	}

	/**
	 * Is this item a root node ?
	 */
	public boolean isRoot() {
		// True only for a RootNode, whose constructor points its document at itself.
		return getDocument() == this;
	}

	public boolean isLeafType() {
		return !getType().equals(FieldType.DOCUMENT)
			&& !getType().equals(FieldType.ARRAY)
			&& !getType().equals(FieldType.OBJECT);
	}

	/**
	 * Returns the node formatted as text, lower-cased unless case-sensitive.
	 */
	private String renderText(final boolean caseSensitive) {
		final DocumentFormatter formatter = new DocumentFormatter();
		String s = formatter.format(this);
		if (!caseSensitive)
			s = s.toLowerCase(Locale.ROOT);
		return s;
	}

	public Object applyMatcher(final String str, final boolean caseSensitive,
		final BiFunction<String, String, Object> matcher) {
		String s = str;
		if (!caseSensitive) {
			s = s.toLowerCase(Locale.ROOT);
		}
		// The matcher receives the search term first and the rendered node text second.
		return matcher.apply(s, renderText(caseSensitive));
	}

	public boolean containsText(final String text, final boolean caseSensitive) {
		// Any exception from formatting or matching is reported as "not contained".
		try {
			return (boolean) applyMatcher(text, caseSensitive,
				(s1, s2) -> s2.contains(s1));
		} catch (final Exception e) {
			return false;
		}
	}

	/*
	 * Utility methods
	 */

	/**
	 * Find all occurrences of a given string within the current node text.
	 *
	 * @param searchedTerm
	 *            the searched term
	 * @param caseSensitive
	 * @return a list of matches.
	 */
	public List findTextMatches(final String searchedTerm,
		final boolean caseSensitive) {
		// Check for null / blank
		final ArrayList r = new ArrayList();
		// A null or blank term returns an empty list without formatting the node.
		if (StringUtils.isBlank(searchedTerm)) {
			return r;
		}

		try {

			// Any exception while formatting or matching also yields the empty list.
			return (List) applyMatcher(searchedTerm, caseSensitive,
				(s1, s2) -> TextUtils.findOccurrences(s2, s1));

		} catch (final Exception e) {
			return r;
		}
	}

	/**
	 * Find all occurrences of a given regular expression within the current
	 * node text, using the Java regex API.
	 *
	 * @param searchedRegex
	 *            the searched REGEX
	 * @param caseSensitive
	 * @return a list of matching pairs of [begin,end] indexes
	 */
	public List findRegexMatches(final String searchedRegex,
		final boolean caseSensitive) {

		// Check for null / blank
		final List r = new ArrayList();
		if (StringUtils.isBlank(searchedRegex)) {
			return r;
		}

		// get case-sensitive searched regex
		Pattern searchedPattern = null;
		// UNICODE_CHARACTER_CLASS makes \w, \b and similar classes Unicode-aware. An invalid regex
		// throws here, outside the try, and reaches the caller.
		if (caseSensitive) {
			searchedPattern = Pattern.compile(searchedRegex,
				Pattern.UNICODE_CHARACTER_CLASS);
		} else {
			// Case is ignored through the regex flag rather than by lowercasing the text.
			searchedPattern = Pattern.compile(searchedRegex,
				Pattern.UNICODE_CHARACTER_CLASS | Pattern.CASE_INSENSITIVE);
		}

		// renders the node as text
		final DocumentFormatter formatter = new DocumentFormatter();

		// Apply regex
		Matcher matcher;
		int pos = -1;
		int end = -1;
		Pair pair;
		try {
			matcher = searchedPattern.matcher(formatter.format(this));
			// Each pair holds the start (inclusive) and end (exclusive). A zero-length match gives
			// equal values.
			while (matcher.find()) {
				pos = matcher.start();
				end = matcher.end();
				pair = new Pair(pos, end);
				r.add(pair);
			}
		} catch (final Exception e) {
			// Do nothing, we cannot find the regex
		}

		return r;
	}

	public DocNode shallowCopy() {
		// Copies only the name, type and the same value reference. Parent, root, flags, label,
		// extensions and status are not copied.
		final DocNode node = new DocNode(name, type);
		node.value = value;
		return node;
	}

	/*
	 * XStream serialization aliases.
	 */
	public static void registerConverters(final XStream stream) {
		// Each field gets three aliases, so XML using any of them maps to the same field.
		// getDeclaredField only checks that the field exists, since getName returns the same
		// string.
		// The name is DocNode's alone: RootNode and the other subclasses are written under their own
		// names, so they read back as themselves.
		stream.alias("t3.utils.document.h", DocNode.class);
		stream.registerConverter(new Decimal128Converter());
		try {
			stream.aliasField("bgh", DocNode.class,
				DocNode.class.getDeclaredField("bLR").getName());
			stream.aliasField("bgi", DocNode.class,
				DocNode.class.getDeclaredField("bLS").getName());
			stream.aliasField("bgj", DocNode.class,
				DocNode.class.getDeclaredField("bLT").getName());
			stream.aliasField("bgk", DocNode.class,
				DocNode.class.getDeclaredField("bLU").getName());
			stream.aliasField("bgl", DocNode.class,
				DocNode.class.getDeclaredField("bLV").getName());
			stream.aliasField("wB", DocNode.class,
				DocNode.class.getDeclaredField("IW").getName());
			stream.aliasField("bgm", DocNode.class,
				DocNode.class.getDeclaredField("bej").getName());
			stream.aliasField("bgn", DocNode.class,
				DocNode.class.getDeclaredField("bLW").getName());
			stream.aliasField("bgo", DocNode.class,
				DocNode.class.getDeclaredField("bLX").getName());
			stream.aliasField("bgp", DocNode.class,
				DocNode.class.getDeclaredField("bLY").getName());
			stream.aliasField("bgq", DocNode.class,
				DocNode.class.getDeclaredField("bLZ").getName());
			stream.aliasField("bgr", DocNode.class,
				DocNode.class.getDeclaredField("bMa").getName());
			stream.aliasField("bhj", DocNode.class,
				DocNode.class.getDeclaredField("bLR").getName());
			stream.aliasField("bhk", DocNode.class,
				DocNode.class.getDeclaredField("bLS").getName());
			stream.aliasField("bhl", DocNode.class,
				DocNode.class.getDeclaredField("bLT").getName());
			stream.aliasField("bhm", DocNode.class,
				DocNode.class.getDeclaredField("bLU").getName());
			stream.aliasField("bhn", DocNode.class,
				DocNode.class.getDeclaredField("bLV").getName());
			stream.aliasField("wQ", DocNode.class,
				DocNode.class.getDeclaredField("IW").getName());
			stream.aliasField("bho", DocNode.class,
				DocNode.class.getDeclaredField("bej").getName());
			stream.aliasField("bhp", DocNode.class,
				DocNode.class.getDeclaredField("bLW").getName());
			stream.aliasField("bhq", DocNode.class,
				DocNode.class.getDeclaredField("bLX").getName());
			stream.aliasField("bhr", DocNode.class,
				DocNode.class.getDeclaredField("bLY").getName());
			stream.aliasField("bhs", DocNode.class,
				DocNode.class.getDeclaredField("bLZ").getName());
			stream.aliasField("bht", DocNode.class,
				DocNode.class.getDeclaredField("bMa").getName());
			stream.aliasField("bhL", DocNode.class,
				DocNode.class.getDeclaredField("bLR").getName());
			stream.aliasField("bhM", DocNode.class,
				DocNode.class.getDeclaredField("bLS").getName());
			stream.aliasField("bhN", DocNode.class,
				DocNode.class.getDeclaredField("bLT").getName());
			stream.aliasField("bhO", DocNode.class,
				DocNode.class.getDeclaredField("bLU").getName());
			stream.aliasField("bhP", DocNode.class,
				DocNode.class.getDeclaredField("bLV").getName());
			stream.aliasField("wR", DocNode.class,
				DocNode.class.getDeclaredField("IW").getName());
			stream.aliasField("bhQ", DocNode.class,
				DocNode.class.getDeclaredField("bej").getName());
			stream.aliasField("bhR", DocNode.class,
				DocNode.class.getDeclaredField("bLW").getName());
			stream.aliasField("bhS", DocNode.class,
				DocNode.class.getDeclaredField("bLX").getName());
			stream.aliasField("bhT", DocNode.class,
				DocNode.class.getDeclaredField("bLY").getName());
			stream.aliasField("bhU", DocNode.class,
				DocNode.class.getDeclaredField("bLZ").getName());
			stream.aliasField("bhV", DocNode.class,
				DocNode.class.getDeclaredField("bMa").getName());
		} catch (final NoSuchFieldException ex) {
			// Aliases registered before the missing field stay in place. Those after it are not
			// registered.
			Logger.error(ex, "Field not found");
		}
	}
}
