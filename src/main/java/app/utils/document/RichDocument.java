package app.utils.document;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.StyledString;

/**
 * A result set as the result views show it: a named, ordered list of documents (or of the other
 * nodes a command returned).
 */
public class RichDocument extends CollectionNode {

	/** The collection the result set was read from. */
	private String collectionName;

	public RichDocument(final String name) {
		super(name, FieldType.COLLECTION);
	}

	public static RichDocument createDocument(final String name) {
		return new RichDocument(name);
	}

	/**
	 * A result set with no name and no entries.
	 */
	public static RichDocument empty() {
		return new RichDocument("");
	}

	public void setCollectionName(final String collectionName) {
		this.collectionName = collectionName;
	}

	public void add(final DocNode node) {
		addChild(node);
	}

	/**
	 * The entries in order (the live list).
	 */
	public List getEntries() {
		return getChildren();
	}

	/**
	 * @return the entry at the index, or null when there is none
	 */
	public DocNode getEntry(final int index) {
		return index >= 0 && index < getChildCount() ? getChild(index) : null;
	}

	public int indexOf(final DocNode node) {
		return children().indexOf(node);
	}

	/**
	 * Replaces the entry at the index.
	 */
	public void set(final int index, final DocNode node) {
		removeChild(getChild(index));
		insertAt(node, index);
	}

	/**
	 * The name the settings of this result set are stored under; none for an unnamed result set.
	 */
	public Optional<String> getBlockName() {
		return Optional.ofNullable(name).filter(n -> !n.isBlank());
	}

	/**
	 * The name, followed by the number of entries in the counter style.
	 */
	public StyledString toStyledString() {
		StyledString text = new StyledString(name == null ? "" : name);
		text.append(" (" + getChildCount() + ")", StyledString.COUNTER_STYLER);
		return text;
	}
}
