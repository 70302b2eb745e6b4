package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import t3.utils.docsview.editors.DocumentCellEditingSupport;
import t3.utils.docsview.editors.NameCellEditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.utils.DocumentContext;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import app.utils.document.ValueSupplier;
import app.utils.gui.ToolPanel;
import t3.utils.format.DocumentFormatter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The tree view of a result: one row per document, field and array element, with the columns
 * Key, Value and Type. Double-clicking a value edits it, unless the view is read-only.
 */
public class TreeView extends Composite implements ToolPanel {

	private static final int[] DEFAULT_WIDTHS = { 250, 300, 120 };
	/** Writes the values as the result views show them (a binary's data, not the object's name). */
	private static final DocumentFormatter FORMATTER = new DocumentFormatter();

	private final DocsViewType viewType;
	private final DocsActions actions;
	private final DocumentContext dataContext;
	private final TreeViewer viewer;
	private final DocumentTreeContentProvider contentProvider = new DocumentTreeContentProvider();
	private boolean editable;
	private boolean busy;
	private boolean loaded;
	private String title = "Tree View";
	/** The key, value and type columns, in order. */
	private final List<TreeViewerColumn> columns = new ArrayList<>();
	/** Whether the key and value columns edit in place yet (bound with the first document). */
	private boolean editingBound;
	/** What the first column labels each field with: its name, its path or its value. */
	private LabelMode labelMode = LabelMode.FIELD;

	public TreeView(Composite parent, DocsViewType viewType, DocsActions actions, DocumentContext dataContext,
			boolean loadData, boolean readOnly, boolean hideToolbar) {
		super(parent, SWT.NONE);
		this.viewType = viewType;
		this.actions = actions;
		this.dataContext = dataContext;
		this.editable = !readOnly;
		this.loaded = !loadData;
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());

		viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
		viewer.getTree().setLayoutData(GridDataBuilder.create().fill(true, true).build());
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		viewer.setUseHashlookup(true);
		viewer.setContentProvider(contentProvider);
		setSortMode(TableSortMode.getGlobal());
		addItem("Key", true, true);
		addItem("Value", true, true);
		addItem("Type", true, true);
		NodePager.openOnDoubleClick(viewer);
		viewer.addDoubleClickListener(e -> {
			// a value, as Edit Value of the menu takes: a whole document has no value of its own to edit
			if (editable && !actions.isReadOnly() && getSelectedSection() != null && !(getSelectedSection() instanceof RootNode)) {
				actions.editValue();
			}
		});
		viewer.addSelectionChangedListener(e -> actions.updateStates());
	}

	/** The text of a node in the given column: its key, its value or its type. */
	static String columnText(Object element, int column) {
		if (!(element instanceof DocNode)) {
			return column == 0 ? String.valueOf(element) : "";
		}
		DocNode node = (DocNode) element;
		switch (column) {
			case 0:
				return node.getLabel() != null && !node.getLabel().isEmpty() ? node.getLabel() : node.getName();
			case 1:
				if (node.isContainer()) {
					return node.getType() == FieldType.ARRAY ? "[ " + node.getChildCount() + " elements ]"
							: "{ " + node.getChildCount() + " fields }";
				}
				if (node.findOwnExtension(ValueSupplier.class).isPresent()) {
					return ((ValueSupplier) node.findOwnExtension(ValueSupplier.class).get()).get();
				}
				return FORMATTER.toDisplayString(node.getValue());
			default:
				return node.getType() == null ? "" : node.getType().toString();
		}
	}

	public Tree getTree() {
		return viewer.getTree();
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/** Shows the fields of each document in their natural order, or sorted by name. */
	public void setSortMode(TableSortMode sortMode) {
		viewer.setComparator(sortMode == TableSortMode.Alphabetical ? new FieldNameComparator() : null);
	}

	/** Sorts the fields of a document by name; the documents and an array's elements keep their order. */
	public static class FieldNameComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof DocNode && e2 instanceof DocNode && ((DocNode) e1).getParent() != null
					&& !(((DocNode) e1).getParent() instanceof RichDocument) && !((DocNode) e1).isArrayElement()) {
				return String.CASE_INSENSITIVE_ORDER.compare(((DocNode) e1).getName(), ((DocNode) e2).getName());
			}
			return 0;
		}
	}

	public DocsViewType getViewType() {
		return viewType;
	}

	public DocumentContext getDataContext() {
		return dataContext;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setFocusListener(FocusListener listener) {
		if (listener != null) {
			viewer.getTree().addFocusListener(listener);
		}
	}

	public void setDocument(RichDocument document) {
		bindEditing();
		viewer.setInput(document);
		loaded = true;
	}

	/**
	 * In a documents view, the keys (renaming) and the values edit in place. Bound with the first
	 * document, once this tree is the view's tree pane.
	 */
	private void bindEditing() {
		if (editingBound || !(actions instanceof DocsView) || ((DocsView) actions).results == null
				|| ((DocsView) actions).results.getTreeView() != this) {
			return;
		}
		editingBound = true;
		DocsView view = (DocsView) actions;
		columns.get(0).setEditingSupport(new NameCellEditingSupport(view));
		columns.get(1).setEditingSupport(new DocumentCellEditingSupport(view, dataContext));
	}

	/** Puts the new document in the place of the old one, keeping it expanded as it was. */
	public void replaceDocument(RootNode previous, RootNode node) {
		boolean expanded = viewer.getExpandedState(previous);
		viewer.refresh();
		viewer.setExpandedState(node, expanded);
	}

	/** Redraws the node and its children. */
	public void updateSection(DocNode section) {
		viewer.refresh(section, true);
	}

	/** Redraws the node's own row. */
	public void refreshSection(DocNode section) {
		viewer.update(section, null);
	}

	/** Redraws the document, or the whole tree when there is none. */
	public void updateDocument(RootNode document) {
		if (document == null) {
			viewer.refresh();
		} else {
			viewer.refresh(document, true);
		}
	}

	public DocNode getSelectedSection() {
		Object first = viewer.getStructuredSelection().getFirstElement();
		return first instanceof DocNode ? (DocNode) first : null;
	}

	/** The selected rows. */
	public List getSelectedItems() {
		return new ArrayList(viewer.getStructuredSelection().toList());
	}

	/** The selected rows that are nodes. */
	public List getSelectedNodes() {
		List nodes = new ArrayList();
		for (Object element : viewer.getStructuredSelection().toList()) {
			if (element instanceof DocNode) {
				nodes.add(element);
			}
		}
		return nodes;
	}

	/** The documents of the selected rows, each once. */
	public List getSelectedElements() {
		List documents = new ArrayList();
		for (Object node : getSelectedNodes()) {
			RootNode document = FieldContext.documentOf((DocNode) node);
			if (document != null && !documents.contains(document)) {
				documents.add(document);
			}
		}
		return documents;
	}

	/** The position of the selected row's document in the result, or -1. */
	public int getSelectedIndex() {
		DocNode section = getSelectedSection();
		if (section == null || !(viewer.getInput() instanceof RichDocument)) {
			return -1;
		}
		return ((RichDocument) viewer.getInput()).indexOf(FieldContext.documentOf(section));
	}

	public FieldContext getSelectionState() {
		return new FieldContext(actions, getSelectedNodes(), false);
	}

	/** Selects the node, expanding its parents, and shows it. */
	public void selectSection(DocNode section) {
		if (section != null) {
			viewer.setSelection(new StructuredSelection(section), true);
		}
	}

	/** Selects the given nodes of the section's document. */
	public void selectSections(DocNode section, List items) {
		if (items == null || items.isEmpty()) {
			selectSection(section);
			return;
		}
		List<TreePath> paths = new ArrayList<>();
		for (Object item : items) {
			if (item instanceof DocNode) {
				paths.add(new TreePath(((DocNode) item).getPathNodes().toArray()));
			}
		}
		viewer.setSelection(new TreeSelection(paths.toArray(new TreePath[0])), true);
	}

	/** Selects all top-level rows; with expand, opens them first. */
	public void selectAll(boolean expand) {
		Object[] elements = contentProvider.getElements(viewer.getInput());
		if (expand) {
			for (Object element : elements) {
				viewer.setExpandedState(element, true);
			}
		}
		viewer.setSelection(new StructuredSelection(elements));
	}

	public boolean isLoaded() {
		return loaded;
	}

	public IStructuredSelection getSelection() {
		return viewer.getStructuredSelection();
	}

	// ---------------------------------------------------------------- ToolPanel

	@Override
	public void setEnabledState(boolean enabled, boolean lock) {
		viewer.getTree().setEnabled(enabled);
		if (lock) {
			editable = enabled;
		}
	}

	/** Adds a column; a column not shown by default starts with no width. */
	@Override
	public int addItem(String name, boolean enabled, boolean defaultShown) {
		int index = viewer.getTree().getColumnCount();
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		columns.add(column);
		column.getColumn().setText(name);
		column.getColumn().setResizable(enabled);
		column.getColumn().setWidth(defaultShown ? DEFAULT_WIDTHS[Math.min(index, DEFAULT_WIDTHS.length - 1)] : 0);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (index == 0 && element instanceof DocNode && !(element instanceof RootNode) && labelMode != LabelMode.FIELD) {
					DocNode node = (DocNode) element;
					return labelMode == LabelMode.FIELD_PATH ? node.getPath() : columnText(element, 1);
				}
				return columnText(element, index);
			}
		});
		return index;
	}

	/** Labels the fields with their names, their paths or their values. */
	public void setLabelMode(LabelMode labelMode) {
		this.labelMode = labelMode;
		viewer.refresh();
	}

	/**
	 * Shows each document's fields as one flat list (flat) or as the nested tree.
	 *
	 * @param keepSelection whether the selected fields stay selected after the switch
	 */
	public void setFlat(boolean flat, boolean keepSelection) {
		IStructuredSelection selection = viewer.getStructuredSelection();
		contentProvider.setFlat(flat);
		viewer.refresh();
		if (keepSelection) {
			viewer.setSelection(selection, true);
		}
	}

	/**
	 * Closes every open document and field.
	 *
	 * @param keepSelection whether the selected fields stay selected (their parents open again)
	 */
	public void collapseAll(boolean keepSelection) {
		IStructuredSelection selection = viewer.getStructuredSelection();
		viewer.collapseAll();
		if (keepSelection) {
			viewer.setSelection(selection, true);
		}
	}

	@Override
	public void refreshView() {
		viewer.refresh();
	}

	@Override
	public boolean isItemVisible(int index) {
		TreeColumn[] columns = viewer.getTree().getColumns();
		return index >= 0 && index < columns.length && columns[index].getWidth() > 0;
	}

	@Override
	public void reset() {
		viewer.setInput(null);
		loaded = false;
	}

	/** True while a cell is being edited. */
	@Override
	public boolean isDirty() {
		return viewer.isCellEditorActive();
	}

	/** Commits the cell being edited. */
	@Override
	public void save() {
		viewer.applyEditorValue();
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public boolean isOpen() {
		return !isDisposed();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setMenu(Menu menu) {
		viewer.getTree().setMenu(menu);
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public boolean isReadOnly() {
		return !editable || actions.isReadOnly();
	}
}
