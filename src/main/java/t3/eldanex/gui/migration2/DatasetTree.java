/*
 * Shows a mapping's datasets as a tree and passes context-menu edits to callbacks. setDataModel
 * rebuilds every node from the model and the current report factory, so the factory has to be set
 * first for error colours to appear. The menu is refilled from the selected node's kind each time
 * prepareMenu runs. The callbacks registered with the on... methods do the actual edits, and
 * refresh rebuilds the tree afterwards.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.ak.errors.ReportFactory;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.Query;
import t3.utils.datamodel.Dataset;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The datasets of a mapping as a tree of the nodes NodeTreeBuilder builds: the root join's dataset,
 * its one-to-one lookups, and the one-to-many joins nested below. Its context menu hands edits to
 * the listeners set with the on... methods.
 */
class DatasetTree extends Composite {

  private final TreeViewer viewer;
  private DataModel dataModel;
  /**
   * It starts as ReportFactory.EMPTY, so nodes can be built before any report is set.
   */
  private ReportFactory reportFactory = ReportFactory.EMPTY;
  /**
   * These are the root nodes on display; every setDataModel replaces them rather than updating
   * them.
   */
  private List roots = new ArrayList();

  private BiConsumer<Join, JoinCondition> datasetEditListener;
  private Consumer<Join> rootTableListener;
  private Consumer<JoinNode> oneToManyListener;
  private Runnable reloadListener;
  private BiConsumer<String, String> renameListener;

  DatasetTree(Composite parent, int style) {
    super(parent, style);
    setLayout(GridLayoutBuilder.create().margins(0, 0).build());
    viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
    viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).build());
    viewer.setContentProvider(new NodeContentProvider());
    viewer.setLabelProvider(new ItemLabelProvider(this));
    ColumnViewerToolTipSupport.enableFor(viewer);
    // One Menu serves the whole tree, and prepareMenu disposes its old items before adding new
    // ones.
    Menu menu = new Menu(viewer.getTree());
    viewer.getTree().setMenu(menu);
    menu.addMenuListener(new TreeMenuShownListener(this, menu));
  }

  void setReportFactory(ReportFactory reportFactory) {
    this.reportFactory = reportFactory;
  }

  void setDataModel(DataModel dataModel) {
    this.dataModel = dataModel;
    // Each call makes new node objects, so a node selected before is no longer in the tree;
    // refresh reselects by dataset instead.
    roots = new NodeTreeBuilder(dataModel, reportFactory).buildNodes();
    viewer.setInput(roots);
    viewer.expandAll();
  }

  void onDatasetEdit(BiConsumer<Join, JoinCondition> listener) {
    this.datasetEditListener = listener;
  }

  void onChooseRootTable(Consumer<Join> listener) {
    this.rootTableListener = listener;
  }

  void onOneToMany(Consumer<JoinNode> listener) {
    this.oneToManyListener = listener;
  }

  void onReload(Runnable listener) {
    this.reloadListener = listener;
  }

  void onRename(BiConsumer<String, String> listener) {
    this.renameListener = listener;
  }

  /**
   * Rebuilds the nodes from the model (datasets and errors may have changed), keeping the selected
   * dataset selected.
   */
  void refresh() {
    // The selection is read before the rebuild because the old nodes are discarded. Reselecting
    // compares dataset objects, so it works while the model still holds the same dataset.
    Object selected = viewer.getStructuredSelection().getFirstElement();
    setDataModel(dataModel);
    if (selected != null) select(((DatasetNode) selected).getRecord());
  }

  /**
   * Selects the tree entry of the dataset; clears the selection for null or an unknown dataset.
   */
  void select(Dataset dataset) {
    DatasetNode found = dataset == null ? null : find(roots, dataset);
    viewer.setSelection(found == null ? StructuredSelection.EMPTY : new StructuredSelection(found), true);
  }

  private static DatasetNode find(List nodes, Dataset dataset) {
    for (Object o : nodes) {
      DatasetNode node = (DatasetNode) o;
      // The comparison is by identity (==), and one-to-many nodes are never returned. The search
      // goes depth first, so the first match in tree order wins.
      if (node.getRecord() == dataset && !(node instanceof OneToManyNode)) return node;
      DatasetNode found = find(node.getChildren(), dataset);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Fills the context menu with the edits that the selected dataset allows.
   */
  void prepareMenu(Menu menu) {
    for (MenuItem item : menu.getItems()) item.dispose();
    Object selected = viewer.getStructuredSelection().getFirstElement();
    if (selected instanceof DatasetNode) {
      DatasetNode node = (DatasetNode) selected;
      Join join = node.getJoin();
      if (node instanceof RecordNode) {
        // The record node's item goes to the dataset-edit callback together with its join.
        addItem(menu, "Edit dataset...", () -> datasetEditListener.accept(join, ((RecordNode) node).item));
      } else if (node instanceof JoinDatasetNode && ((JoinDatasetNode) node).isRoot()) {
        // A root that reads a query has no table to choose, so it gets only Rename.
        if (!(join.getRightSource() instanceof Query)) {
          addItem(menu, "Choose root table...", () -> rootTableListener.accept(join));
        }
      } else {
        // A one-to-many node, or the dataset it reads.
        OneToManyNode oneToMany = (OneToManyNode) (node instanceof OneToManyNode ? node : node.parent);
        addItem(menu, "Edit one-to-many relationship...", () -> oneToManyListener.accept(oneToMany.node));
      }
      addItem(menu, "Rename...", () -> {
        String oldName = node.getRecord().getName();
        InputDialog dialog = new InputDialog(getShell(), "Rename dataset", "New dataset name:", oldName, null);
        // The rename callback receives the old and new names only after OK; an unchanged name is
        // still passed on.
        if (dialog.open() == Dialog.OK) renameListener.accept(oldName, dialog.getValue());
      });
      new MenuItem(menu, SWT.SEPARATOR);
    }
    // Reload is offered even when nothing is selected.
    addItem(menu, "Reload", reloadListener);
  }

  private static void addItem(Menu menu, String text, Runnable action) {
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(text);
    item.addListener(SWT.Selection, e -> action.run());
  }

  /**
   * The input is the list of root nodes; each node gives its own children.
   */
  private static final class NodeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
      // The input is the roots list that setDataModel set.
      return ((List) input).toArray();
    }

    @Override
    public Object[] getChildren(Object element) {
      return ((DatasetNode) element).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
      return ((DatasetNode) element).parent;
    }

    @Override
    public boolean hasChildren(Object element) {
      // getChildren builds a node's children on the first call and caches them, so later
      // expansions reuse the same objects.
      return !((DatasetNode) element).getChildren().isEmpty();
    }
  }
}
