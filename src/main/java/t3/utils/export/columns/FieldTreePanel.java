/*
 * Builds and drives a check-box tree of export fields for a FieldSelectionPanel. applyDocument
 * turns a RootNode's document structure into CsvFieldTreeEntry nodes under a nameless root and
 * passes that root to refreshField. refreshField sets the viewer input, re-applies check states
 * and publishes the root through onFieldsChanged. The first time fields appear, it also records
 * their order in pendingFields for natural sorting. Listeners keep selectedTreeItem, the stored
 * check states and the toolbar in step with the user. Custom fields can be added under a selection
 * and removed again, and applySort reorders the tree with one of three comparators.
 */
package t3.utils.export.columns;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.export.items.ExportItem;
import app.utils.gui.EditorActivationSupport;
import t3.eldanex.gui.reschema.CheckState;
import t3.utils.widgets.GridDataBuilder;

public class FieldTreePanel extends FieldSelectionPanel {

    /**
     * All three comparators place custom fields after regular ones, so custom fields stay at the
     * end even in descending order.
     */
    private final Comparator<FieldTreeEntry> ascendingComparator = (field1, field2) -> {
        if(field1.isCustomField() && !field2.isCustomField()) return 1;
        if(!field1.isCustomField() && field2.isCustomField()) return -1;

        return field1.getDisplayName().compareToIgnoreCase(field2.getDisplayName());
    };

    private final Comparator<FieldTreeEntry> descendingComparator = (field1, field2) -> {
        if(field1.isCustomField() && !field2.isCustomField()) return 1;
        if(!field1.isCustomField() && field2.isCustomField()) return -1;

        // Only the name comparison is negated: "b" against "a" gives 1, then -1, so "b" comes
        // first.
        return field1.getDisplayName().compareToIgnoreCase(field2.getDisplayName()) * -1;
    };

    private final Comparator<FieldTreeEntry> naturalComparator = (field1, field2) -> {
        if(field1.isCustomField() && !field2.isCustomField()) return 1;
        if(!field1.isCustomField() && field2.isCustomField()) return -1;

        // Orders fields by their position in pendingFields. With pendingFields [a, b], "b" against
        // "a" compares 1 with 0, so "b" follows "a". A name that was never recorded gets -1 and
        // sorts before every recorded field.
        return Integer.compare(pendingFields.indexOf(field1.getFieldName()), pendingFields.indexOf(field2.getFieldName()));
    };

    public FieldTreePanel(Composite parent, ExportItem item, Supplier connectionSupplier, Consumer doOnFieldsChange, Consumer doOnFieldSelection, Supplier pendingFieldsSupplier, Runnable doOnRefresh) {
        super(parent, item, connectionSupplier, doOnFieldsChange, doOnFieldSelection, pendingFieldsSupplier, doOnRefresh);
    }

    @Override
    protected CheckboxTreeViewer createTree(Composite parent) {
        final Composite fieldGroup = new Composite(parent, SWT.NONE);
        // The tree gets its own composite because a TreeColumnLayout must be the layout of the
        // tree's parent.
        fieldGroup.setLayoutData(GridDataBuilder.builder().grab(true,true).align(SWT.FILL, SWT.FILL).hint(-1, 265).build());

        // The flags of WidgetFactory2.TREE and SWT.CHECK: the viewer ticks the fields through the
        // tree's own check boxes.
        final Tree tree = new Tree(fieldGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        final TreeColumn fieldColumn = new TreeColumn(tree, SWT.NONE);
        fieldColumn.setText("Field");

        final TreeColumnLayout tColumnLayout = new TreeColumnLayout();
        // With a single column, its weight of 20 takes the full width of the composite.
        final ColumnWeightData twd = new ColumnWeightData(20);
        tColumnLayout.setColumnData(fieldColumn, twd);

        fieldGroup.setLayout(tColumnLayout);

        final CheckboxTreeViewer fieldTree = new CheckboxTreeViewer(tree);
        final EditorActivationSupport eas = new EditorActivationSupport(fieldTree);
        TreeViewerEditor.create(fieldTree, eas, 40);

        final TreeViewerColumn fieldViewerColumn = new TreeViewerColumn(fieldTree, fieldColumn);

        fieldTree.setContentProvider(new FieldContentProvider(FieldTreePanel.this));
        fieldViewerColumn.setLabelProvider(new FieldLabelProvider(FieldTreePanel.this));
        fieldViewerColumn.setEditingSupport(new CustomFieldNameEditing(FieldTreePanel.this, fieldTree, fieldTree, fieldGroup));

        fieldTree.addTreeListener(new TreeExpandListener(FieldTreePanel.this));

        fieldTree.addFilter(new FieldFilter(FieldTreePanel.this));
        fieldTree.addCheckStateListener(event -> {
            final FieldTreeEntry changedField = (FieldTreeEntry) event.getElement();

            // selectedTreeItem, set by the MouseDown listener, provides the entry the changed
            // field must accept, or null after a click on empty space.
            if (!changedField.accepts(selectedTreeItem == null ? null : (FieldTreeEntry) selectedTreeItem.getData())) {
                // A rejected change re-applies the entry's unchanged stored state to its subtree,
                // so the click has no effect, and the change is not reported.
                setSubtreeCheckState(changedField, changedField.getCheckState());

                return;
            }

            changedField.setCheckState(event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED);
            setSubtreeCheckState(changedField, changedField.getCheckState());
            // Listeners get the whole root, not just the changed field.
            onFieldsChanged.accept(rootField);
            fieldTree.refresh();
        });

        fieldTree.addSelectionChangedListener(event -> refreshToolbar());

        final Tree fTree = fieldTree.getTree();
        fTree.addKeyListener(new TreeEscapeKeyAdapter(FieldTreePanel.this, fTree));
        fTree.addListener(SWT.MouseDown, event -> {
            // Records the item under the pointer for the check listener. A click on empty space
            // records null and clears the selection.
            selectedTreeItem = fTree.getItem(new Point(event.x, event.y));

            if(selectedTreeItem == null) {
                fTree.deselectAll();
            }
        });

        return fieldTree;
    }

    @Override
    protected void applyDocument(RootNode root) {
        // A nameless holder whose children become the viewer input, so the holder itself is never
        // shown.
        final CsvFieldTreeEntry cRootField = new CsvFieldTreeEntry("");

        for(DocNode node: (List<DocNode>) root.getChildren()) {
            final FieldTreeEntry newRootField = new CsvFieldTreeEntry(node.getName());
            cRootField.addChild(newRootField);

            // ArrayDeque.pop takes from the head and addAll appends to the tail, so descendants
            // are visited level by level.
            final Deque<DocNode> leftNodes = new ArrayDeque<>(node.getChildren());
            // Maps a path to its entry, so a node whose entry was already made as a container's
            // child is reused rather than added again.
            final Map<String, FieldTreeEntry> atomicNodes = new HashMap<>();
            DocNode current;
            FieldTreeEntry cCurrentField;
            String path;

            while(!leftNodes.isEmpty()) {
                current = leftNodes.pop();
                path = current.getPath();

                // Direct children of the top node are not in the map yet, so each gets a new entry
                // under newRootField.
                if(atomicNodes.containsKey(path)) {
                    cCurrentField = atomicNodes.get(path);
                } else {
                    cCurrentField = new CsvFieldTreeEntry(current.getName());
                    newRootField.addChild(cCurrentField);
                    atomicNodes.put(path, cCurrentField);
                }

                if(current.isContainer()) {
                    for(DocNode child: (List<DocNode>) current.getChildren()) {
                        final CsvFieldTreeEntry newChild = new CsvFieldTreeEntry(child.getName());
                        cCurrentField.addChild(newChild);
                        // Registered under the entry's own path after it is attached. When the
                        // matching DocNode is popped later, it reuses this entry only if that path
                        // equals the node's getPath().
                        atomicNodes.put(newChild.getPath(), newChild);
                    }

                    // Example: top node N with container child c, which holds g. Popping c creates
                    // C under N and G under C. Popping g then reuses G, giving N, C, G.
                    leftNodes.addAll(current.getChildren());
                }
            }
        }

        refreshField(cRootField);
    }

    @Override
    protected void refreshField(FieldTreeEntry rootField) {
        fieldTree.refresh();
        // Setting new input rebuilds the viewer, so check states are pushed again from each leaf
        // afterwards.
        fieldTree.setInput(rootField.getChildren().toArray(new CsvFieldTreeEntry[0]));
        for (FieldTreeEntry l: (List<FieldTreeEntry>) rootField.getLeaves())
            setSubtreeCheckState(l, l.getCheckState());
        fieldTree.getTree().redraw();
        // The root is stored before the notification, so listeners and a later sort see the new
        // tree.
        this.rootField = rootField;
        onFieldsChanged.accept(this.rootField);

        /*
        no field order recorded yet: take the current fields as the natural order
        */
        final List<FieldTreeEntry> fields = this.rootField.getAllDescendants();
        // pendingFields is filled before setSortOrder runs, so a refreshField reached again
        // through sorting skips this block.
        if(pendingFields.isEmpty() && !fields.isEmpty()) {
            for (FieldTreeEntry field : fields) {
                pendingFields.add(field.getFieldName());
            }

            setSortOrder(SortMode.Natural);
        }
    }

    @Override
    protected void onAddCustomField() {
        final IStructuredSelection selectedFields = fieldTree.getStructuredSelection();
        final FieldTreeEntry anchor;
        FieldTreeEntry newField;
        if(selectedFields.isEmpty()) {
            // With nothing selected, the new field goes directly under the root.
            anchor = rootField;
        } else {
            anchor = (FieldTreeEntry) selectedFields.getFirstElement();
        }

        // New custom fields start with an empty name and checked, then open for inline naming on
        // column 0.
        newField = new CsvFieldTreeEntry("", true);
        newField.setCheckState(CheckState.CHECKED);
        anchor.addChild(newField);

        // Expanded paths are saved because refreshField replaces the input, and they are restored
        // afterwards so the tree keeps its shape.
        final TreePath[] expandedPaths = fieldTree.getExpandedTreePaths();
        refreshField(rootField);
        fieldTree.setExpandedTreePaths(expandedPaths);

        fieldTree.editElement(newField, 0);
    }

    @Override
    protected void onRemoveCustomField() {
        for(Iterator iterator = fieldTree.getStructuredSelection().iterator(); iterator.hasNext();) {
            final CsvFieldTreeEntry d = (CsvFieldTreeEntry) iterator.next();
            // Regular fields in the selection are left in place; only custom fields are detached.
            if (d.isCustomField()) {
                d.removeFromParent();
            }
        }
        final TreePath[] expandedPaths = fieldTree.getExpandedTreePaths();
        refreshField(rootField);
        fieldTree.setExpandedTreePaths(expandedPaths);
    }

    @Override
    protected void applySort(SortMode sortOrder) {
        switch(sortOrder) {
            case Alphabetical:
            // Alphabetical falls through to the same comparator as Ascending. A mode with no case
            // sorts nothing but still refreshes.
            case Ascending: ((CsvFieldTreeEntry) rootField).sortRecursively(ascendingComparator); break;
            case Descending: ((CsvFieldTreeEntry) rootField).sortRecursively(descendingComparator); break;
            case Natural: ((CsvFieldTreeEntry) rootField).sortRecursively(naturalComparator); break;
        }

        refreshField(rootField);
    }
}
