package app.utils.docsview;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.mongodb.DBRef;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import t3.utils.docsview.tableview.DocsField;

/**
 * What the selection of a result view stands on: the selected nodes and the documents they belong
 * to. The menus and buttons of the views ask it which actions apply.
 */
public class FieldContext {

	private final List<DocNode> nodes = new ArrayList<>();
	private boolean readOnly;
	/** Set when the menu offers the query actions of the collection (update and remove by query). */
	private boolean showQueryOptions;
	/** Set when the selection is a column of the table view rather than a cell. */
	private final boolean column;
	/** The field (column) of the table view selected; null in the other views. */
	private final DocsField field;
	/** Set when the table view shows a level below the documents. */
	private final boolean nested;

	/**
	 * A context with nothing selected.
	 */
	public FieldContext(boolean readOnly) {
		this.readOnly = readOnly;
		this.column = false;
		this.field = null;
		this.nested = false;
	}

	/**
	 * A context with nothing selected, read-only as the view is.
	 */
	public FieldContext(DocsActions actions) {
		this(actions == null || actions.isReadOnly());
	}

	/**
	 * @param selection the selected elements; elements that are not nodes (placeholders) are
	 *        left out
	 */
	public FieldContext(DocsActions actions, List selection, boolean column) {
		this(actions == null || actions.isReadOnly(), selection, column, null, false);
	}

	/**
	 * The context of a selection in the table view: the nodes of the selected cells (or rows) of
	 * the field (null when whole rows are selected), at a level below the documents or not.
	 */
	public FieldContext(boolean readOnly, List selection, boolean column, DocsField field, boolean nested) {
		this.readOnly = readOnly;
		this.column = column;
		this.field = field;
		this.nested = nested;
		for (Object element : selection) {
			if (element instanceof DocNode) {
				nodes.add((DocNode) element);
			}
		}
	}

	public List<DocNode> getNodes() {
		return nodes;
	}

	private DocNode single() {
		return nodes.size() == 1 ? nodes.get(0) : null;
	}

	/**
	 * The document (top-level node) the node lies in: the node itself for a document; null for a
	 * node outside any document.
	 */
	static RootNode documentOf(DocNode node) {
		DocNode current = node;
		while (current != null && !(current instanceof RootNode)) {
			current = current.getParent();
		}
		return (RootNode) current;
	}

	/** The documents the selected nodes belong to, in selection order. */
	private Set<RootNode> documents() {
		Set<RootNode> documents = new LinkedHashSet<>();
		for (DocNode node : nodes) {
			if (documentOf(node) != null) {
				documents.add(documentOf(node));
			}
		}
		return documents;
	}

	/** Everything selected lies in one document. */
	public boolean isSingleDocument() {
		return !nodes.isEmpty() && documents().size() == 1;
	}

	/** The selection spans several documents. */
	public boolean isMultiDocument() {
		return documents().size() > 1;
	}

	/** A single node is selected and it is a whole document. */
	public boolean isDocumentLevel() {
		DocNode node = single();
		return node != null && node instanceof RootNode;
	}

	public boolean isRoot() {
		return isDocumentLevel();
	}

	public boolean isDocument() {
		DocNode node = single();
		return node != null && !(node instanceof RootNode) && node.isContainer() && !node.isArrayElement()
				&& node.getType() != FieldType.ARRAY;
	}

	/** A single node is selected and it is an array or a result set. */
	public boolean isCollection() {
		DocNode node = single();
		return node != null && (node instanceof RichDocument || node.getType() == FieldType.ARRAY);
	}

	public boolean canViewDocument() {
		return isSingleDocument();
	}

	public boolean canEditDocument() {
		return isSingleDocument() && !readOnly;
	}

	/** A single field of a document (not the document, not an array element) is selected. */
	public boolean isFieldValue() {
		DocNode node = single();
		return node != null && !(node instanceof RootNode) && !node.isArrayElement() && !column;
	}

	public boolean isArrayElement() {
		DocNode node = single();
		return node != null && node.isArrayElement() && !column;
	}

	public boolean isColumnField() {
		return column && single() != null;
	}

	public boolean canRemoveField() {
		return isFieldValue() || isColumnField();
	}

	public boolean canRemoveElement() {
		return isArrayElement();
	}

	public boolean canRenameField() {
		return isFieldValue() || isColumnField();
	}

	/** A single value (not a whole document) is selected. */
	public boolean isEditableValue() {
		DocNode node = single();
		return node != null && !(node instanceof RootNode);
	}

	/** A single array is selected, into which a new value can go. */
	public boolean isNewValue() {
		return isArrayValue();
	}

	public boolean canInsert() {
		return !readOnly;
	}

	public boolean canEdit() {
		return !readOnly && !nodes.isEmpty();
	}

	/** A single node with children is selected. */
	public boolean canExpand() {
		DocNode node = single();
		return node != null && node.isContainer() && node.getChildCount() > 0;
	}

	public boolean canCollapse() {
		DocNode node = single();
		return node != null && (node.isContainer() || node.getParent() != null);
	}

	/** Something within a document is selected, so the document can be read again. */
	public boolean canRefreshDocument() {
		return !documents().isEmpty();
	}

	/** A single node (not an array element) is selected, to whose document or object a field can be added. */
	public boolean canAddField() {
		return !readOnly && single() != null && !single().isArrayElement();
	}

	/** A single document or object is selected, into which a field can be added. */
	public boolean canAddNested() {
		DocNode node = single();
		return !readOnly && node != null && node.isContainer() && node.getType() != FieldType.ARRAY;
	}

	/** A single array or array element is selected, so a value can be inserted. */
	public boolean canInsertValue() {
		DocNode node = single();
		return !readOnly && node != null && (node.getType() == FieldType.ARRAY || node.isArrayElement());
	}

	public boolean canSetValue() {
		return !readOnly && isEditableValue();
	}

	public boolean canInsertDocument() {
		return !readOnly;
	}

	/** The selected field of the table view when it holds embedded documents. */
	public Optional<DocsField> getEmbeddedField() {
		return Optional.ofNullable(field)
				.filter(f -> f.getFieldType() == FieldType.OBJECT || f.getFieldType() == FieldType.DOCUMENT);
	}

	public boolean isArrayValue() {
		DocNode node = single();
		return node != null && node.getType() == FieldType.ARRAY;
	}

	/** A single embedded document (not a whole document) is selected. */
	public boolean isObjectValue() {
		DocNode node = single();
		return node != null && !(node instanceof RootNode) && node.isContainer() && node.getType() != FieldType.ARRAY;
	}

	public boolean canStepOut() {
		return nested;
	}

	/** A single field of a document is selected. */
	public boolean hasFieldSelection() {
		DocNode node = single();
		return node != null && !(node instanceof RootNode);
	}

	public boolean hasValueSelection() {
		return single() != null;
	}

	public boolean hasDocuments() {
		return !documents().isEmpty();
	}

	/** A whole document is among the selected nodes. */
	public boolean hasRootDocument() {
		return nodes.stream().anyMatch(RootNode.class::isInstance);
	}

	public boolean canRemoveDocument() {
		return !readOnly && isSingleDocument();
	}

	public boolean canRemoveValue() {
		return !readOnly && isArrayElement();
	}

	public boolean canRemoveDocuments() {
		return !readOnly && isMultiDocument();
	}

	public boolean canPaste() {
		return !readOnly;
	}

	public boolean canEditCollection() {
		return !readOnly;
	}

	/** A single value that refers to another document (a DBRef) is selected. */
	public boolean canFollowReference() {
		DocNode node = single();
		return node != null && node.getValue() instanceof DBRef;
	}

	/** Turns the editing actions off (or back on) for this selection. */
	public void setEditingAllowed(boolean allowed) {
		this.readOnly = !allowed;
	}

	public void setShowQueryOptions(boolean show) {
		this.showQueryOptions = show;
	}

	public boolean isShowQueryOptions() {
		return showQueryOptions;
	}

	/** Documents can be imported into the collection unless the view is read-only. */
	public boolean canImport() {
		return !readOnly;
	}

	/** The documents, the selected ones or all, can be exported; a selected column offers no export. */
	public boolean canExport() {
		return !column;
	}
}
