/*
 * Shows a busy panel while a background thread walks every node of the document model and records
 * each as checked in a CheckedTreeManager, then switches to a checkbox tree of fields once the
 * walk is done. Typing in the filter box marks the nodes whose names match, along with their
 * ancestors. ActiveFieldFilter reads filterActive and the marks to hide every other node. The tree
 * only gets content when populateTree is called, and that call takes effect once. Check clicks
 * from the user and the two toolbar buttons all go through fieldChecker, which is built from the
 * viewer and the caller's consumer.
 */
package t3.eldanex.gui.changetype;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.reschema.CheckedTreeManager;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.gui.TextChangeListener;
import app.utils.gui.LabeledTextField;
import t3.utils.gui.images.IconName;
import app.utils.gui.BusyIndicatorFactory;
import t3.utils.gui.images.ImageKey;
import t3.utils.gui.images.ImageRegistry;
import app.utils.NamedThread;

/**
 * Field tree with embedded filter
 *
 */
public class FieldTreePanel {
	/**
	 * Holds the check state of each node. It is written by the background walk and by user clicks,
	 * and read back by refreshAll after each filter change.
	 */
	final CheckedTreeManager fieldChecker;
	RootNode root;
	/**
	 * True while the filter text is non-empty. ActiveFieldFilter reads it to decide whether
	 * unmarked nodes are hidden.
	 */
	boolean filterActive;
	private CheckboxTreeViewer treeViewer;

	/**
	 * Instantiates a new widget capable of displaying a tree
	 * of fields
	 *
	 * @param holder   The parent container
	 * @param docModel The data model to display
	 * @param checker  A listener to trigger on field selections/deselections
	 */
	public FieldTreePanel(final Composite holder, final RootNode docModel,
			final Consumer checker) {
		this.root = docModel;
		// create container
		Composite scanningHolder = new Composite(holder, SWT.NONE);
		// Only the topControl child of a StackLayout is visible, so the busy panel and the tree
		// container take turns in the same space.
		StackLayout stackLayout = new StackLayout();
		scanningHolder.setLayout(stackLayout);
		scanningHolder.setLayoutData(
				GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, 400).create());

		// busy panel shown while scanning
		Composite busy = new Composite(scanningHolder, SWT.BORDER);
		busy.setLayout(GridLayoutBuilder.fillDefaults().create());
		busy.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create());
		BusyIndicatorFactory.create(busy, SWT.NONE, IconName.Spinner16x16)
				.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.BOTTOM).grab(true, true).create());
		Label label = new Label(busy, SWT.NONE);
		label.setText("Scanning collection for available fields. Please wait");
		label.setLayoutData(
				GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true).create());

		// create list
		Composite container = new Composite(scanningHolder, SWT.NONE);
		container.setLayout(GridLayoutBuilder.fillDefaults().create());
		container.setLayoutData(GridDataBuilder.fillDefaults().create());

		// The toolbar is added before the filter bar so it sits above it. buildFilterBar also
		// creates the tree and assigns treeViewer, and fieldChecker needs that viewer on the next
		// line.
		buildToolbar(container);
		CheckboxTreeViewer tree = buildFilterBar(container);
		this.fieldChecker = new CheckedTreeManager(tree, checker);

		// Changing topControl has no visible effect until layout() runs.
		stackLayout.topControl = busy;
		scanningHolder.layout();

		// walk all fields in the background and record them as checked
		new NamedThread(() -> {
			// pop takes from the head and addAll appends to the tail, so nodes are visited
			// breadth-first. Each node at any depth is recorded as checked.
			Deque toCheck = new ArrayDeque(docModel.getChildren());
			while (!toCheck.isEmpty()) {
				DocNode child = (DocNode) toCheck.pop();
				if (child.isContainer()) {
					toCheck.addAll(child.getChildren());
				}
				this.fieldChecker.recordState(child, true);
			}
			// SWT widgets may only be touched on the UI thread, so the notify call and the switch
			// to the tree are posted back with asyncExec after the walk.
			SwtUtils.asyncExec(() -> {
				this.fieldChecker.notifyChanged();
				stackLayout.topControl = container;
				scanningHolder.layout();
			});
		}, "FieldSelectionTreeWidget").start();
	}

	private void buildToolbar(Composite parent) {
		Composite toolbarContainer = new Composite(parent, SWT.NONE);
		toolbarContainer
				.setLayout(
						GridLayoutBuilder.swtDefaults().columns(1).equalWidth(false).create());
		toolbarContainer.setLayoutData(
				GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarContainer);
		toolbar.setLayoutData(GridDataBuilder.swtDefaults().create());
		// toolbar actions
		// select all
		ToolItem selAll = new ToolItem(toolbar, SWT.PUSH);
		selAll.setText("Select all");
		selAll.setImage(ImageRegistry.getImage(ImageKey.SelectAll));
		selAll.addSelectionListener(new SelectAllListener(this));
		// deselect all
		ToolItem deselAll = new ToolItem(toolbar, SWT.PUSH);
		deselAll.setText("Deselect all");
		deselAll.setImage(ImageRegistry.getImage(ImageKey.DeselectAll));
		deselAll.addSelectionListener(new DeselectAllListener(this));
	}

	private CheckboxTreeViewer buildFilterBar(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(
				GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		container.setLayoutData(
				GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// compose filter
		final LabeledTextField filter = new LabeledTextField(container, "Click here to filter fields",
				SWT.SEARCH | SWT.ICON_SEARCH);
		filter.setToolTipText("Filter fields by name.");
		filter.setLayoutData(
				GridDataBuilder.swtDefaults().grab(true, false).create());

		filter.addTextChangeListener((TextChangeListener) () -> {
			// Clearing the text turns the filter off; any non-empty text turns it on.
			this.filterActive = !filter.getTextWidget().getText().isEmpty();
			String searchTerm = filter.getTextWidget().getText();
			Stack toWalk = new Stack<>();
			toWalk.addAll(this.root.getChildren());
			List toExpand = new ArrayList<>();
			// The first pass clears the mark on every node, even with the filter off, and collects
			// the nodes to match. Because it uses a Stack, nodes are visited depth-first.
			while (!toWalk.empty()) {
				DocNode child = (DocNode) toWalk.pop();
				child.setMarked(false);
				if (child.isContainer()) {
					toWalk.addAll(child.getChildren());
				}
				// The match is a case-sensitive substring test. For example, the term "id" matches
				// "_id" and "userid" but not "ID".
				if (this.filterActive && child.getName().contains(searchTerm)) {
					toExpand.add(child);
				}
			}
			// The second pass marks each match and then every ancestor, so the path down to it
			// stays visible through the filter. A match c under b under a marks c, b and a.
			if (this.filterActive) {
				for (Object o : toExpand) {
					DocNode toMark = (DocNode) o;
					toMark.setMarked(true);
					DocNode ancestor = toMark.getParent();
					while (ancestor != null) {
						ancestor.setMarked(true);
						ancestor = ancestor.getParent();
					}
				}
			}
			// refresh re-runs ActiveFieldFilter over the new marks. refreshAll then restores the
			// check marks on the rebuilt items.
			this.treeViewer.refresh();
			this.fieldChecker.refreshAll();
			this.treeViewer.getTree().redraw();
		});

		CheckboxTreeViewer tree = buildTree(container);
		tree.getTree().setLayoutData(
				GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
						.create());
		return tree;
	}

	private CheckboxTreeViewer buildTree(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		Tree tree = (Tree) WidgetFactory2.CHECKBOX_TREE.create(container);
		tree.setHeaderVisible(false);
		// treeViewer is assigned here. The filter listener and populateTree both depend on it
		// being set.
		this.treeViewer = new CheckboxTreeViewer(tree);
		this.treeViewer.addTreeListener(new SectionExpansionListener(this));
		// create single column
		TreeViewerColumn column = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
		column.setLabelProvider(new TreeLabelProvider(this));
		column.getColumn().setWidth(100);
		TreeColumnLayout layout = new TreeColumnLayout();
		layout.setColumnData(column.getColumn(), new ColumnWeightData(1, 40));
		container.setLayout(layout);
		container.setLayoutData(
				GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
						.create());
		this.treeViewer.setContentProvider(new FieldContentProvider(this));
		// The filter only hides nodes while filterActive is true, so with an empty filter every
		// node is shown.
		this.treeViewer.addFilter(new ActiveFieldFilter(this));
		// Check clicks are routed into fieldChecker so it stays the single record of which fields
		// are selected.
		this.treeViewer.addCheckStateListener(event -> {
			DocNode node = (DocNode) event.getElement();
			FieldTreePanel.this.fieldChecker.setChecked(node, event.getChecked());
		});
		return this.treeViewer;
	}

	/**
	 * Populates the field tree from the document model, once,
	 * leaving out the "_id" field, and checks the top-level fields
	 */
	public void populateTree() {
		// A viewer that already has input makes this method return at once, so the tree is
		// populated at most once.
		if (this.treeViewer.getInput() != null) {
			return;
		}
		// The input is the array of top-level nodes, minus the one whose path is "_id". Deeper
		// levels come from FieldContentProvider.
		this.treeViewer.setInput(this.root.getChildren().stream().filter(child -> !((DocNode) child).getPath().equals("_id"))
				.toArray(DocNode[]::new));
		// This loop runs over every top-level child of root, not the filtered array.
		for (Object i : this.root.getChildren()) {
			this.treeViewer.setChecked(i, true);
		}
	}
}
